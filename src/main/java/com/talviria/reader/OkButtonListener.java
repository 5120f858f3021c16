package com.talviria.reader;

import android.content.DialogInterface;

/**
 * OK button of the dialog shown after a page has finished loading: closes the dialog.
 */
class OkButtonListener implements DialogInterface.OnClickListener
{
	final AccountAddSupportActivity app;

	OkButtonListener(AccountAddSupportActivity app)
	{
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only dismisses the dialog; nothing else changes on the screen.
		dialog.dismiss();
	}
}
