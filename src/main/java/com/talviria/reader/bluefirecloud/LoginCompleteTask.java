package com.talviria.reader.bluefirecloud;

import com.talviria.reader.analytics.AnalyticFactory;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.helper.Log;

import java.io.IOException;

/**
 * Runs on the UI thread and stores the vendor id token from a successful login, reporting the
 * outcome to authResponse.
 */
class LoginCompleteTask implements Runnable
{
	private static final String TAG = "RentedexCloudTools";

	final LoginResultHandler owner;
	final LoginResult result;

	LoginCompleteTask(LoginResultHandler owner, LoginResult result)
	{
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {

		if(result != null && result.isSuccess())
		{
			if(result instanceof VendorIdLoginResult)
			{
				VendorIdLoginResult vidResult = (VendorIdLoginResult)result;
				
				//clear out old user data
				RentedexCloudTools.clearTokenFiles();

				if(owner.trackAnalytics){
					// Analytics files are cleared only when trackAnalytics is set.
					AnalyticUtils.deleteAllFiles();
				}
				try {
					RentedexCloudTools.writeLoginToken(vidResult.getVendorId());
					// The login event is saved only when recordLoginEvent is false.
					if(!owner.recordLoginEvent)
					{
						//let's track that we did in fact login.
						AnalyticUtils.sendEventToService(AnalyticFactory.createCloudLoginEvent(System.currentTimeMillis()), owner.context);
					}
				} catch (IOException ex) {
					Log.errorWithException(TAG, "[loginComplete] Error writing login token!", ex);
					//trigger sync callback when done if there is one
					if(owner.authResponse != null)
						owner.authResponse.onAuthenticated();
					return;
				}
				//trigger auth callback when done if there is one
				if(owner.authResponse != null)
					owner.authResponse.onCancel();					
			}
			else
			{
				//we only know how to handle vendor id logins right now. So...
				Log.debug(TAG, "LOGIN RESULT WRONG TYPE: " + result.getClass().getSimpleName());
				//trigger sync callback when done if there is one
				if(owner.authResponse != null)
					owner.authResponse.onAuthenticated();
			}
		}
		else
		{
			//something was wrong with our login result
			Log.debug(TAG, "ANALYTICS/SYNC LOGIN UNSUCCESSFUL");
			//TODO: pass some sort of message about what went wrong?
			if(owner.authResponse != null)
				owner.authResponse.onAuthenticated();
		}
	}
}
