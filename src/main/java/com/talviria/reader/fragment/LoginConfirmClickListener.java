/*
 * Confirm-button listener for the login dialog that reads both text fields and the auth spinner at
 * click time and passes them to the activity's LoginDialogFragmentCallback.doLoginClick.
 */
package com.talviria.reader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.talviria.reader.data.AuthListItem;

class LoginConfirmClickListener implements DialogInterface.OnClickListener {
	final LoginDialogFragment loginDialogFragment;
	final Activity activity;
	final EditText usernameField;
	final EditText passwordField;
	final Spinner authSpinner;
	
	LoginConfirmClickListener(final LoginDialogFragment loginDialogFragment, final Activity activity, final EditText usernameField,
			final EditText passwordField, final Spinner authSpinner) {
		this.loginDialogFragment = loginDialogFragment;
		this.activity = activity;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.authSpinner = authSpinner;
	}
	
	/**
	 * The selected item is cast to AuthListItem, and its position is sent with it; with no
	 * selection the item is null and the position is -1.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((LoginDialogFragmentCallback) activity).doLoginClick(usernameField.getText().toString(), passwordField.getText().toString(),
				(AuthListItem) authSpinner.getSelectedItem(), authSpinner.getSelectedItemPosition());
	}
}
