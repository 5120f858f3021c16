/*
 * Records the PDF page-turn choice. Outside a load, a change that checks a segment marks the
 * settings dirty and stores the bar's checked index as pageTurn.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class PDFPageTurnListener implements CompoundButton.OnCheckedChangeListener
{
	final PDFSettingsActivity activity;
	PDFPageTurnListener(PDFSettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			
			if (!activity.mLoading)
			{
				if (isChecked) //Only record dirty if it's a selection...
				{
					BaseSettingsActivity.mDirty = true;
					int index = activity.mPageTurnBar.getCheckedIndex();
					// A negative index means no segment is checked, so pageTurn keeps its previous
					// value.
					if (index >= 0)
					{
						BaseSettingsActivity.mBookSettings.pageTurn = index;
					}
				}
			}

		}
		catch(Exception e) { e.printStackTrace(); }

	}

}
