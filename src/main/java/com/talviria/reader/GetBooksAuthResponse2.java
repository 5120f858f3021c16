/*
 * Authentication callbacks for the get-books screen. Each outcome stores "true" under the
 * asked-to-activate-cloud preference, and only a created account goes on to request authorization
 * from the activity.
 */
package com.talviria.reader;

import com.talviria.reader.data.Prefs;
import com.talviria.reader.fragment.AuthenticationResponse;

class GetBooksAuthResponse2 implements AuthenticationResponse
{
	final GetBooksActivity app;
	
	GetBooksAuthResponse2(GetBooksActivity app)
	{
		this.app = app;
	}
	
	@Override
	public void onAuthenticated()
	{
		Prefs.setString("applicaton_has_asked_to_activate_cloud", "true");
	}
	
	@Override
	public void onCancel()
	{
		Prefs.setString("applicaton_has_asked_to_activate_cloud", "true");
	}
	
	@Override
	public void onActivationMissing()
	{
		Prefs.setString("applicaton_has_asked_to_activate_cloud", "true");
	}
	
	
	@Override
	public void onAccountCreated()
	{
		Prefs.setString("applicaton_has_asked_to_activate_cloud", "true");
		app.onAuthorizationRequired();
	}
}
