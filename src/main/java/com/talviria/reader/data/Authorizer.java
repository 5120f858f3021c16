/*
 * Starts device activations through the app-wide activator and reports the outcome to a caller's
 * Handler. The constructor registers this object as the activator's delegate. Each activate method
 * clears the error flag, stores the handler in App and starts the request. The activator later
 * calls onActivated or onActivationError, and both end in sendResult. The handler, trial-mode flag
 * and show-TOC flag are kept in App, so they are shared with any other code that sets them.
 */
package com.talviria.reader.data;

import android.os.Handler;
import android.util.Base64;

import com.zalbelor.rmservices.RMActivation;
import com.zalbelor.rmservices.RMActivator;
import com.zalbelor.rmservices.RMActivatorDelegateInterface;
import com.talviria.reader.App;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

import java.util.List;

public class Authorizer implements RMActivatorDelegateInterface {
	private static String logTag = "Authorizer";

	// Result codes sent to the handler passed in by the caller
	public static final int STATUS_OK = 0;
	/**
	 * sendResult sends only STATUS_OK, CODE_ERROR, CODE_REQUEST_EXPIRED, CODE_NO_VENDOR,
	 * CODE_SIGNIN_ERROR and CODE_SPINNER; the other codes are never sent from this class.
	 */
	public static final int CODE_ERROR = 301;
	public static final int CODE_REQUEST_FAILED = 302;
	public static final int CODE_UNKNOWN_DEVICE = 303;
	public static final int CODE_REQUEST_EXPIRED = 304;
	public static final int CODE_NO_VENDOR = 400;
	public static final int CODE_SIGNIN_ERROR = 401;
	public static final int CODE_AUTH_REQUIRED = 402;
	public static final int CODE_FORBIDDEN = 403;
	public static final int CODE_SPINNER = 406;
	public static final int CODE_NOT_ACTIVATED = 407;
	public static final int CODE_TIMEOUT = 408;

	/**
	 * Set by onActivationError and cleared at the start of each activation; sendResult reads it to
	 * choose between success and error codes.
	 */
	private boolean hasError = false;
	private String errorCode = "";

	public Authorizer() {
		Log.debug(logTag, "Authorizer constructor");
		// Passing this object as the delegate is what routes completion and error callbacks back
		// to it.
		App.setActivator(new RMActivator(this));
	}

	public void activateWithSessionToken(String authority, String accountName, String tokenBase64, Handler handler) {
		Log.debug(logTag, "_SessionToken length= " + tokenBase64.length());
		// Flags 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException
		// before any activation starts.
		byte[] sessionToken = Base64.decode(tokenBase64, 0);
		
		// Forwards to the app-wide authorizer held by App, which is not necessarily this instance.
		App.getAuthorizer().activateWithDataBytes( authority, accountName, sessionToken, handler);
	}

	public void activate(String username, String password, Handler handler) {
		hasError = false;
		// The handler is stored before the request starts, because the callback that reads it can
		// arrive at any later time.
		App.setHandler(handler);
		// Activation start sequence:
		App.getActivator().activate(username, password);
	};

	public void activateForAuthority( String username, String password, String authority, Handler handler) {

		try {
			Log.debug(logTag, "activateForAuthority user= " + username + ", authority= " + authority + ", handler= " + handler);
			hasError = false;
			App.setHandler(handler);

			// With show-TOC set, a later success is reported as CODE_NO_VENDOR unless trial mode
			// is also on.
			App.setShowToc(true);

			// Activation start sequence:
			App.getActivator().activateForAuthority( authority, username, password);
		} catch (Exception e) {
			// An exception thrown while starting is only printed, and no message reaches the
			// handler.
			e.printStackTrace();
		}
	}

	public void activateWithDataBytes(String authority, String accountName, byte[] data, Handler handler) {

		try {
			Log.debug(logTag, "activateForAuthorityWithDataBytes, authority= " + authority + ", accountName= " + accountName + ", data= " + data + ", handler= " + handler);
			Log.debug(logTag, "String  (data) length= " + data.length);
			hasError = false;
			App.setHandler(handler);

			App.getSettings().setActivationAuthority(authority);
			App.getSettings().setActivationAccountName(accountName);
			// Trial mode makes sendResult report success as CODE_SPINNER.
			App.setTrialMode(true);
			// Activation start sequence:
			App.getActivator().activateForAuthorityWithData(authority, accountName, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------
	// RMActivatorDelegateInterface START
	//----------------------------------------------------------

	// Activation completed
	@Override
	public void onActivated() {
		Log.debug(logTag, "activationCompleted, Error= '" + hasError + "'");
		sendResult();
	}

	// Deactivation completed
	@Override
	public void onDeactivated() {
	}

	// Activation failed with the given error code
	@Override
	public void onActivationError(String errorCode) {

		try {
			Log.warn(logTag, "activationError errorCode= " + errorCode);
			hasError = true;
			this.errorCode = errorCode;

			sendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------
	// RMActivatorDelegateInterface END
	//----------------------------------------------------------

	//----------------------------------------------------------
	// Handler Support
	//----------------------------------------------------------

	private void sendResult() {
		Handler targetHandler = App.getHandler();

		// If no handler is stored, the outcome is dropped without any message.
		if (targetHandler != null) {
			if (!hasError) {
				// Success codes are chosen in this order: trial mode first, then show-TOC, then
				// STATUS_OK.
				if (App.getTrialMode()) {
					targetHandler.sendEmptyMessage(Authorizer.CODE_SPINNER);
				} else if (App.getShowToc()) {
					targetHandler.sendEmptyMessage(Authorizer.CODE_NO_VENDOR);
				} else {
					targetHandler.sendEmptyMessage(Authorizer.STATUS_OK);
				}
			} else {
				// Errors are matched by prefix. For example, "E_ADEPT_SIGNIN_ERROR ..." yields
				// CODE_SIGNIN_ERROR, and any unmatched code goes out as CODE_ERROR.
				if (errorCode.startsWith("E_ADEPT_REQUEST_EXPIRED")) {
					Log.error(logTag, "Authorizer.complete -- ADEPT_REQUEST_EXPIRED");
					targetHandler.sendEmptyMessage(Authorizer.CODE_REQUEST_EXPIRED);
				} else if (errorCode.startsWith("E_ADEPT_SIGNIN_ERROR")) {
					targetHandler.sendEmptyMessage(Authorizer.CODE_SIGNIN_ERROR);
				} else {
					// arg1 is 0, arg2 is the error string's length and obj is the string itself;
					// for "E_X", arg2 is 3.
					targetHandler.sendMessage(targetHandler.obtainMessage(Authorizer.CODE_ERROR, 0, errorCode.length(), errorCode));
				}
			}
		}
	}

	/**
	 * Searches linearly and returns the first activation whose authority matches ignoring case, or
	 * null when none does.
	 */
	public static RMActivation findActivation(String authority){
		List<RMActivation> activations = RMUtils.getActivations();
		RMActivation activation;
		for(int i = 0; i < activations.size();i++){
			activation = activations.get(i);
			if(activation.getAuthority().equalsIgnoreCase(authority)){
				return activation;
			}
		}
		return null;
		
	}
}
