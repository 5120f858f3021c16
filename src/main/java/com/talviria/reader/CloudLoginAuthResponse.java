/*
 * Completes a cloud login fragment opened by LibraryCloudAuthResponse. Authentication, cancel and
 * missing activation all fall back to the library activity's single sign-in, and a newly created
 * account asks the activity for authorization.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class CloudLoginAuthResponse implements AuthenticationResponse
{
	final LibraryCloudAuthResponse responder;
	
	CloudLoginAuthResponse(LibraryCloudAuthResponse responder)
	{
		this.responder = responder;
	}
	
	@Override
	public void onAuthenticated()
	{
		// The library activity is reached through the responder that created this object.
		responder.activity.executeSingleSignin(responder.activity);
	}
	
	@Override
	public void onCancel()
	{
		responder.activity.executeSingleSignin(responder.activity);
	}
	
	@Override
	public void onAccountCreated()
	{
		responder.activity.onAuthorizationRequired();
	}
	
	@Override
	public void onActivationMissing()
	{
		responder.activity.executeSingleSignin(responder.activity);
	}
}
