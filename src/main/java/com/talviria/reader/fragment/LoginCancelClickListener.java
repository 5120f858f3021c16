/*
 * Login-dialog cancel listener that calls doCancelClick on the stored activity; that activity must
 * implement LoginDialogFragmentCallback or the cast throws.
 */
package com.talviria.reader.fragment;

import android.app.Activity;
import android.content.DialogInterface;

class LoginCancelClickListener implements DialogInterface.OnClickListener {
	final LoginDialogFragment loginDialogFragment;
	final Activity activity;
	
	LoginCancelClickListener(final LoginDialogFragment loginDialogFragment, final Activity activity) {
		this.loginDialogFragment = loginDialogFragment;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((LoginDialogFragmentCallback) activity).doCancelClick();
	}
}
