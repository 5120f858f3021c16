/*
 * Turns the Message from a login authorize call into the next UI step. The shared flag
 * mBIsExpectingCallback on the fragment is cleared here before any other work, so the handler acts
 * on at most one message per login click. If at least one activation is stored, login counts as
 * done whatever the return code. Otherwise msg.what, and for other codes the text of msg.obj,
 * picks the alert to show.
 */
package com.talviria.reader.fragment;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

class AuthenticationLoginHandler extends Handler {
	final AuthenticationLoginClickListener loginClickListener;
	final SherlockFragmentAlertActivity activity;
	final String username;
	
	AuthenticationLoginHandler(final AuthenticationLoginClickListener loginClickListener, final SherlockFragmentAlertActivity activity, final String username) {
        this.loginClickListener = loginClickListener;
        this.activity = activity;
        this.username = username;
    }
		    
    @Override
    public void handleMessage(Message msg) {
    	Log.debug("AuthenticationFragment", "AUTH HANDLER mBIsExpectingCallback = " + loginClickListener.authenticationFragment.mBIsExpectingCallback);
    	
    	// A second message, or one that arrives after the flag was reset elsewhere, is logged and
    	// dropped.
    	if (loginClickListener.authenticationFragment.mBIsExpectingCallback != true) {
    		Log.debug("AuthenticationFragment", "AUTH HANDLER COMPLETE!!!");
    		return;
    	}
    	
    	loginClickListener.authenticationFragment.mBIsExpectingCallback = false; //no longer expecting a callback
    	
    	try {
	    	int rc = msg.what;
		    
	    	loginClickListener.authenticationFragment.hideSpinnerProgress();
		    
		    // The activation count is checked before rc, so a stored activation overrides any
		    // return code.
		    int activationCount = RMUtils.getActivationCount();
		    if (activationCount > 0) {
		    	App.setTargetClass(null);
		    	// When this string resource reads true, ignoring case, a cloud authentication step
		    	// follows with a fresh spinner; otherwise mRunAfterAuthenticate runs directly.
		    	if (loginClickListener.authenticationFragment.getString(R.string.jQ).equalsIgnoreCase("true")) {
		    		loginClickListener.authenticationFragment.showSpinnerProgress();
		    		loginClickListener.authenticationFragment.getUsername();
		    		loginClickListener.authenticationFragment.getPassword();
		    		loginClickListener.authenticationFragment.getString(R.string.az);
		    		AuthenticationResponse response = new AuthenticationLoginResponse(this);
		    		RentedexCloudTools.authenticateWithCloud(loginClickListener.authenticationFragment.getActivity(), false, response, true);
		    	} else {
		    		if (loginClickListener.authenticationFragment.mRunAfterAuthenticate != null) {
		    			App.runOnUiThread(loginClickListener.authenticationFragment.mRunAfterAuthenticate, 0);
		    		}
		    	}
		    } else if (rc == 304) {
		    	App.setTargetClass(null);
		    	if (activity != null) {
		    		activity.showFragmentAlert(R.string.E, R.string.B);
		    	}
		    } else if (rc == 407 || rc == 401) {
		    	App.setTargetClass(null);
	    		if (activity != null) {
	    			activity.showFragmentAlert(R.string.E, R.string.D);
	    		}
	    	} else {
	    		App.setTargetClass(null);
	    		
	    		// A null msg.obj here would throw, be caught below and leave no alert on screen.
	    		String message = msg.obj.toString();
				// too many activations
				if (message.startsWith("E_ACT_TOO_MANY_ACTIVATIONS")) {
					// The too-many-activations alert puts the entered username on its own line
					// after the resource text.
					message = loginClickListener.authenticationFragment.getString(R.string.J) + "\n" + username;
					if (activity != null) {
						activity.showFragmentAlert(R.string.E, message);
					}
				// generic error
				} else {
					Log.error("AuthenticationFragment", "AUTH FAILED, GOING TO SHOW DIALOG");
					if (activity != null) {
						activity.showFragmentAlert(R.string.E, R.string.D);
					}
				}
		    }
    	} catch (Exception ex) {
    		// Any exception is printed and swallowed, so the completion log below still runs.
    		ex.printStackTrace();
    	}
    	
    	Log.debug("AuthenticationFragment", "AUTH HANDLER COMPLETE!!!");
    }
}
