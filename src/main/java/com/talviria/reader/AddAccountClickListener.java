/*
 * Opens the add-account login dialog. The dialog is cached in the activity's mNewFragment, so
 * later clicks reuse it, and each show refills the form with the activity's stored username,
 * password and method.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.fragment.LoginDialogFragment;

class AddAccountClickListener implements View.OnClickListener {

	final AccountAddSupportActivity activity;

	AddAccountClickListener(final AccountAddSupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Built only on the first click, so the authorized list and auth items are the ones
		// captured then.
		if (this.activity.mNewFragment == null) {
			final String alreadyAuthorizedList = this.activity.getAlreadyAuthorizedList();
			this.activity.mNewFragment = LoginDialogFragment.newInstance(R.string.add_account_title,
					alreadyAuthorizedList, R.string.add_account_positive, R.string.add_account_negative,
					this.activity.mAuthItems);
		}
		this.activity.mNewFragment.show(this.activity.getSupportFragmentManager(), "bfr.add_account_login_dialog");
		this.activity.mNewFragment.setFormData(this.activity.mUsername, this.activity.mPassword, this.activity.mSelectedMethod);
	}
}
