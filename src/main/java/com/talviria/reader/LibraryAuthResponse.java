/*
 * Authentication callbacks for the library screen. Each outcome stores "true" under the
 * asked-to-activate-cloud preference, and a created account also asks the library activity for
 * authorization.
 */
package com.talviria.reader;

import com.talviria.reader.data.Prefs;
import com.talviria.reader.fragment.AuthenticationResponse;

class LibraryAuthResponse implements AuthenticationResponse
{
	final LibraryActivity activity;
	
	LibraryAuthResponse(LibraryActivity activity)
	{
		this.activity = activity;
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
		activity.onAuthorizationRequired();
	}
}
