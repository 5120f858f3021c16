/*
 * Authentication-screen click listener with an empty onClick; a click on its view triggers no
 * action.
 */
package com.talviria.reader.fragment;

import android.view.View;

class AuthenticationNoOpClickListener implements View.OnClickListener {
	final AuthenticationFragment authenticationFragment;
	
	AuthenticationNoOpClickListener(final AuthenticationFragment authenticationFragment) {
		this.authenticationFragment = authenticationFragment;
	}
	
	@Override
	public void onClick(View v) {}
}
