/*
 * Ends the PDF settings screen by calling close(false), the counterpart of the save button's
 * close(true); exceptions are printed and swallowed.
 */
package com.talviria.reader.settings;

import android.view.View;

class PDFCancelClickListener implements View.OnClickListener
{
	final PDFSettingsActivity activity;

    PDFCancelClickListener(PDFSettingsActivity activity)
	{
		this.activity = activity;
    }

	@Override
	public void onClick(View v)
	{

		try
		{
			activity.close(false);
		}
		catch(Exception e) { e.printStackTrace(); }

	}

}
