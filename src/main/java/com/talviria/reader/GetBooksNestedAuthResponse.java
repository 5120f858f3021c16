/*
 * Callback for the cloud prompt raised in GetBooksAuthResponse.onCancel, reaching the activity
 * through the outer response. Every outcome except account creation continues to single sign-in;
 * account creation calls onAuthorizationRequired.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class GetBooksNestedAuthResponse implements AuthenticationResponse {

	final GetBooksAuthResponse outer;

	GetBooksNestedAuthResponse(final GetBooksAuthResponse outer) {
		this.outer = outer;
	}

	@Override
	public void onAuthenticated() {
		this.outer.activity.executeSingleSignin(this.outer.activity);
	}

	@Override
	public void onCancel() {
		this.outer.activity.executeSingleSignin(this.outer.activity);
	}

	@Override
	public void onActivationMissing() {
		this.outer.activity.executeSingleSignin(this.outer.activity);
	}

	@Override
	public void onAccountCreated() {
		this.outer.activity.onAuthorizationRequired();
	}

}
