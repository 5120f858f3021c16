/*
 * Login button handler that validates the fragment's user and password fields and shows an alert
 * for the first missing input. When both inputs are present, it starts AccountAuthTools.authorize
 * with an AuthenticationLoginHandler that receives the result. Setting mBIsExpectingCallback first
 * arms that handler, which drops any message that arrives while the flag is false.
 */
package com.talviria.reader.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.data.AccountAuthTools;

class AuthenticationLoginClickListener implements View.OnClickListener {
	final AuthenticationFragment authenticationFragment;
	
	AuthenticationLoginClickListener(final AuthenticationFragment authenticationFragment) {
		this.authenticationFragment = authenticationFragment;
	}
	
	@Override
	public void onClick(View v) {
    	authenticationFragment.hideKeyboard();
    	authenticationFragment.mBIsExpectingCallback = true;
    	String inputUsername = authenticationFragment.mEtUser.getText().toString();
    	// This stays null unless the host is a SherlockFragmentAlertActivity; each alert below
    	// checks it, so other hosts get no dialog.
    	SherlockFragmentAlertActivity activity = null;
    	FragmentActivity fa = authenticationFragment.getActivity();
    	if (fa instanceof SherlockFragmentAlertActivity) {
    		activity = (SherlockFragmentAlertActivity) fa;
    	}
    	
    	//check to make sure the currently selected version doesn't use login token
    	//if not, make sure that the account name is populated
		if (!authenticationFragment.mUsesTokenLogin && authenticationFragment.mEtUser.getText().length() < 1) {
			if (activity != null) {
				activity.showFragmentAlert(R.string.E, R.string.K);
			}
    	} else if (authenticationFragment.mEtPassword.getText().length() < 1) {
    		if (activity != null) {
        		activity.showFragmentAlert(R.string.E, R.string.G);
    		}
    	} else {
    		AuthenticationLoginHandler msg_handler = new AuthenticationLoginHandler(this, activity, inputUsername);
    		// The activity class is recorded before authorizing, and the handler resets it to null
    		// on each result branch it takes.
    		App.setTargetClass(fa.getClass());
    		
    		// In token mode no username is sent, only the password field's text.
    		if (authenticationFragment.mUsesTokenLogin) {
				AccountAuthTools.authorize(null, authenticationFragment.mEtPassword.getText().toString(), msg_handler, fa);
    		} else {
    			AccountAuthTools.authorize(authenticationFragment.mEtUser.getText().toString(), authenticationFragment.mEtPassword.getText().toString(), msg_handler, fa);
    		}
    	}
	}
}
