/*
 * Ends the PDF settings screen by calling close(true), the counterpart of the cancel button's
 * close(false); exceptions are printed and swallowed.
 */
package com.talviria.reader.settings;

import android.view.View;

class PDFSaveClickListener implements View.OnClickListener
{
	final PDFSettingsActivity activity;
	PDFSaveClickListener(PDFSettingsActivity activity)
	{
		this.activity = activity;
    }

	@Override
	public void onClick(View v)
	{
		try
		{
			activity.close(true);
		}
		catch(Exception e) { e.printStackTrace(); }
		
	}

}
