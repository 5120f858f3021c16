/*
 * Click listener that finishes the account-add activity it holds when its view is tapped.
 */
package com.talviria.reader;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
	final AccountAddSupportActivity app;
	
	FinishClickListener(AccountAddSupportActivity app)
	{
		this.app = app;
	}
	
	@Override
	public void onClick(View view)
	{
		app.finish();
	}
}
