/*
 * Callbacks for authentication outcomes: success, cancel, missing activation, or newly created
 * account.
 */
package com.talviria.reader.fragment;

public interface AuthenticationResponse
{
	public void onAuthenticated();


	public void onCancel();

	public void onActivationMissing();

	void onAccountCreated();
}
