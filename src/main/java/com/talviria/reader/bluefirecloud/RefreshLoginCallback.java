/*
 * Handles the result of the token-refresh login started by LoginVerifyTask, reading that task's
 * callbacks, thread choice and context. A failed or null result reschedules the whole check
 * through scheduleCallback. A VendorIdLoginResult whose id has token type 1 replaces the stored
 * token files and then runs onLoggedIn. Any other token type runs onLoginFailed when one was
 * given, and any other result class only logs.
 */
package com.talviria.reader.bluefirecloud;

import com.talviria.reader.App;
import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.helper.Log;

import java.io.IOException;

class RefreshLoginCallback implements RentedexCloudTools.CloudLoginCallback {

	final LoginVerifyTask verifier;
	
	RefreshLoginCallback(LoginVerifyTask verifier) {
		this.verifier = verifier;
	}
	
	@Override
	public void onLoginResult(LoginResult loginResult) {
		if (loginResult==null || !loginResult.isSuccess()) {
			Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] REFRESH LOGIN UNSUCCESSFUL -- probably server error");
			// The same onLoggedIn, onLoginFailed, thread choice and context are passed on, so a
			// later retry behaves like this request.
			RentedexCloudTools.scheduleCallback(verifier.onLoggedIn, verifier.onLoginFailed, 360000L, 
					verifier.onUiThread, verifier.context);
		} else {
			if (loginResult instanceof VendorIdLoginResult) {
				VendorIdLoginResult vl = (VendorIdLoginResult) loginResult;
				String vendorId = vl.getVendorId();
				if (Token.getTokenType(vendorId) == 1) {
					RentedexCloudTools.clearTokenFiles();  // clear old tokens, if they exist
					try {
						// If this write throws, only the error is logged and neither callback
						// runs.
						RentedexCloudTools.writeLoginToken(vendorId);
						
						// onLoggedIn runs only after the new token has been written, so it sees
						// the refreshed login.
						if (verifier.onUiThread) {
							Log.verbose("RentedexCloudTools", "[verifyLoginBeforeRunning] Refresh login complete, running logged in code! [On UI]");
							App.runOnUiThread(verifier.onLoggedIn, 1);
						} else {
							Log.verbose("RentedexCloudTools", "[verifyLoginBeforeRunning] Refresh login complete, running logged in code! [Off UI]");
							(new Thread(verifier.onLoggedIn)).start();
						}
						
					} catch (IOException e) {
						Log.errorWithException("RentedexCloudTools", "[verifyLoginBeforeRunning] Error writing login token!", e);
					}
				} else {
					Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] REFRESH LOGIN UNSUCCESSFUL -- probably server error");

					// onLoginFailed may be null; then this path ends with the log line alone.
					if (verifier.onLoginFailed!=null) {
						if (verifier.onUiThread) {
							Log.verbose("RentedexCloudTools", "[verifyLoginBeforeRunning] Needs login run on UI thread");
							App.runOnUiThread(verifier.onLoginFailed, 1);
						} else {
							Log.verbose("RentedexCloudTools", "[verifyLoginBeforeRunning] Needs login run off UI thread");
							(new Thread(verifier.onLoginFailed)).start();
						}
					}
				}
			} else {
				// A successful result of another class runs neither callback.
				Log.warn("RentedexCloudTools", "[verifyLoginBeforeRunning] LOGIN RESULT WRONG TYPE: " + loginResult.getClass().getSimpleName());
			}
		}
	}

}
