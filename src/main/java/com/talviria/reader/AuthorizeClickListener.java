/*
 * On click, hides the keyboard first and then passes control to the activity's
 * onAuthorizationRequired.
 */
package com.talviria.reader;

import android.view.View;

class AuthorizeClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	AuthorizeClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.hideKeyboard();
		// are we authorized ?
		activity.onAuthorizationRequired();
	}
}
