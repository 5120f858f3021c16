/*
 * Handles the cloud authentication flow shown from the library. Cancel picks the next step from
 * the activation count and two string resources. A created account requests authorization, and
 * success and missing activation do nothing.
 */
package com.talviria.reader;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.RMUtils;

class LibraryCloudAuthResponse implements AuthenticationResponse
{
	final LibraryActivity activity;
	
	LibraryCloudAuthResponse(LibraryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAuthenticated()
	{
	}
	
	@Override
	public void onCancel()
	{
		// With no activation yet, mDoCloudLoginNow is set before onAuthorizationRequired, so the
		// flag is already true when the activity handles the request.
		if (RMUtils.getActivationCount() < 1)
		{
			activity.mDoCloudLoginNow = true;
			activity.onAuthorizationRequired();
		}
		else
		{
			String featuresAvailablePropertyName = activity.getString(R.string.jQ);
			// The cloud step happens only when the jQ resource reads "TRUE" and no cloud login
			// exists; otherwise single sign-in runs.
			if (featuresAvailablePropertyName != null && featuresAvailablePropertyName != null && featuresAvailablePropertyName.equalsIgnoreCase("TRUE") && !RentedexCloudTools
				.hasCloudLogin())
			{
				String forceCloudPropertyName = activity.getString(R.string.hF);
				// When hF reads "true", the login fragment is shown with a CloudLoginAuthResponse
				// whose callbacks lead back to single sign-in; otherwise the cloud tools
				// authenticate directly with the activity's mAuthResponse.
				if (forceCloudPropertyName != null && forceCloudPropertyName.equalsIgnoreCase("true") == true)
				{
					activity.showCloudLoginFragment(new CloudLoginAuthResponse(this), false, true);
				}
				else
				{
					RentedexCloudTools.authenticateWithCloud(activity, false, activity.mAuthResponse, true);
				}
			}
			else
			{
				activity.executeSingleSignin(activity);
			}
		}
	}
	
	
	@Override
	public void onActivationMissing()
	{
	}
	
	
	@Override
	public void onAccountCreated()
	{
		activity.onAuthorizationRequired();
	}
}
