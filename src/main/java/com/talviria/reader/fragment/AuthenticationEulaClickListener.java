/*
 * Calls showEulaView(true) on the host when the authentication fragment sits in a
 * SherlockFragmentAlertActivity; for any other host, or none, the click has no effect.
 */
package com.talviria.reader.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talviria.reader.SherlockFragmentAlertActivity;

class AuthenticationEulaClickListener implements View.OnClickListener {
	final AuthenticationFragment authenticationFragment;
	
	AuthenticationEulaClickListener(final AuthenticationFragment authenticationFragment) {
		this.authenticationFragment = authenticationFragment;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = authenticationFragment.getActivity();
		if (activity instanceof SherlockFragmentAlertActivity) {
	    	((SherlockFragmentAlertActivity) activity).showEulaView(true);
		}
	}
}
