/*
 * Each time it runs, calls onCancel on the authentication response it was built with.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class AuthSuccessRunnable implements Runnable {

	final FragmentAlertActivity activity;
	final AuthenticationResponse response;
	
	AuthSuccessRunnable(final FragmentAlertActivity activity, final AuthenticationResponse response) {
		this.activity = activity;
		this.response = response;
	}
	
	@Override
	public void run() {
        response.onCancel();
	}
}
