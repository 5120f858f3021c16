/*
 * Cancel handler for the authentication screen: it calls the fragment's hideKeyboard first, then
 * schedules mRunOnCancel through App.runOnUiThread if one is set.
 */
package com.talviria.reader.fragment;

import android.view.View;

import com.talviria.reader.App;

class AuthenticationCancelClickListener implements View.OnClickListener {
	final AuthenticationFragment authenticationFragment;
	
	AuthenticationCancelClickListener(final AuthenticationFragment authenticationFragment) {
		this.authenticationFragment = authenticationFragment;
	}
	
	@Override
	public void onClick(View v) {
    	authenticationFragment.hideKeyboard();
    	if (authenticationFragment.mRunOnCancel != null) {
    		App.runOnUiThread(authenticationFragment.mRunOnCancel, 0);
    	}
	}
}
