/*
 * Receives cloud login results and reposts each one to the UI thread, with no delay, as a
 * LoginCompleteTask, which reads this handler's fields.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.App;
import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.fragment.AuthenticationResponse;

final class LoginResultHandler implements RentedexCloudTools.CloudLoginCallback {

	/**
	 * When true, a successful vendor-id login also deletes all analytics files.
	 */
	final boolean trackAnalytics;
	/**
	 * When false, a successful login sends a cloud login analytics event.
	 */
	final boolean recordLoginEvent;
	final Context context;
	final AuthenticationResponse authResponse;
	
	LoginResultHandler(boolean isTrackAnalytics, boolean isRecordLoginEvent, Context context, AuthenticationResponse response)
	{
		this.trackAnalytics = isTrackAnalytics;
		this.recordLoginEvent = isRecordLoginEvent;
		this.context = context;
		this.authResponse = response;
	}
	
	@Override
	public void onLoginResult(LoginResult result) {
		// The result is passed along unchanged, null included; all handling happens in
		// LoginCompleteTask.
		App.runOnUiThread(new LoginCompleteTask(this, result), 0);
	}

}
