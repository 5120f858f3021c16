/*
 * Account-select click listener whose onClick has an empty body, so clicks on its view trigger no
 * action.
 */
package com.talviria.reader.fragment;

import android.view.View;

class AccountSelectNoOpClickListener implements View.OnClickListener {
	final AccountSelectFragment accountSelectFragment;
	
	AccountSelectNoOpClickListener(final AccountSelectFragment accountSelectFragment) {
		this.accountSelectFragment = accountSelectFragment;
	}
	
	@Override
	public void onClick(View v) {}
}
