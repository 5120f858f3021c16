/*
 * Acts only when the user lets go of the PDF brightness bar. Outside a load, it marks the shared
 * settings dirty and has the activity store the bar's progress; calls during dragging do nothing.
 */
package com.talviria.reader.settings;

import android.widget.SeekBar;

class PDFBrightnessListener implements SeekBar.OnSeekBarChangeListener
{
	final PDFSettingsActivity activity;
	PDFBrightnessListener(PDFSettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		try
		{
			// Skips the change when load set the progress, since load raises mLoading while it
			// fills the controls.
			if (!activity.mLoading)
			{
				BaseSettingsActivity.mDirty = true;
				activity.saveBrightness();
			}

		}
		catch(Exception e) { e.printStackTrace(); }

	}

}
