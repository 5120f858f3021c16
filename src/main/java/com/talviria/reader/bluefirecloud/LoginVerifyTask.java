/*
 * Checks the saved login token before running a logged-in action. If the token is missing or
 * unreadable, the method only logs. If isExpiringWithin(2000L) is true, the token is refreshed
 * through a background login whose result goes to RefreshLoginCallback. Otherwise onLoggedIn runs
 * at once. RefreshLoginCallback reads the four fields again to run, reschedule or fail the same
 * request.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.App;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.helper.Log;

import java.io.IOException;

final class LoginVerifyTask implements Runnable {

	/**
	 * When true, the chosen callback is posted through App.runOnUiThread; when false it runs on a
	 * new Thread.
	 */
	final boolean onUiThread;
	final Runnable onLoggedIn;
	final Runnable onLoginFailed;
	final Context context;
	
	LoginVerifyTask(boolean onUiThread, Runnable onLoggedIn, Runnable onLoginFailed, Context context) {
		this.onUiThread = onUiThread;
		this.onLoggedIn = onLoggedIn;
		this.onLoginFailed = onLoginFailed;
		this.context = context;
	}

	@Override
	public void run() {
		// A read failure leaves this null, so it falls into the missing-token branch, where
		// neither callback runs.
		AuthToken authToken = null;
		try {
			authToken = RentedexCloudTools.readLoginToken();
		} catch (IOException e) {
			Log.errorWithException("RentedexCloudTools", "[verifyLoginBeforeRunning] Failed to get the login token!! ", e);
		}
		if (authToken == null) {
			Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] Null TOKEN!!");
		} else if (authToken.isExpiringWithin(2000L)) {
			Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] TOKEN EXPIRED!");
			String refreshToken = authToken.getRefreshToken();
			// A null or empty refresh token ends the check with a log line and no callback.
			if (refreshToken != null && refreshToken.length() > 0) {
				// Passing this task lets the callback reach the same callbacks, thread choice and
				// context once the refresh finishes.
				RentedexCloudTools.loginInBackground(authToken.getRefreshToken(), new RefreshLoginCallback(this), context);
			} else {
				Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] Blank REFRESH token!!");
			}
		} else {
			if (onUiThread) {
				Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] RUNNING POST LOGIN CHECK ON UI THREAD");
				App.runOnUiThread(onLoggedIn, 1);
			} else {
				Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] RUNNING POST LOGIN CHECK OFF UI THREAD");
				(new Thread(onLoggedIn)).start();
			}
		}
	}
	
}
