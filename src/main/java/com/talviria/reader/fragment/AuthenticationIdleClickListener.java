/*
 * Authentication-screen click listener whose onClick is empty, so clicking its view has no effect.
 */
package com.talviria.reader.fragment;

import android.view.View;

class AuthenticationIdleClickListener implements View.OnClickListener {
	final AuthenticationFragment authenticationFragment;
	
	AuthenticationIdleClickListener(final AuthenticationFragment authenticationFragment) {
		this.authenticationFragment = authenticationFragment;
	}
	
	@Override
	public void onClick(View v) {}
}
