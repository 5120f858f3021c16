/*
 * Opens an in-app web view for creating a new account when the host is a
 * SherlockFragmentAlertActivity. The page address comes from a formatted string resource. Up to
 * three URLs are registered as link callbacks: the configured endpoint, plus authorize and
 * activate links built on App.lastMessage.
 */
package com.talviria.reader.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.helper.Log;

import java.util.HashMap;

class AuthenticationNewIdClickListener implements View.OnClickListener {
	final AuthenticationFragment authenticationFragment;
	
	AuthenticationNewIdClickListener(final AuthenticationFragment authenticationFragment) {
		this.authenticationFragment = authenticationFragment;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Log.debug("AuthenticationFragment", "mNewIDClickListener");
			HashMap<String, WebViewFragment.LinkCallback> callbacks = null;
			String loginUrl;
			FragmentActivity activity = authenticationFragment.getActivity();
			SherlockFragmentAlertActivity sherlockActivity = null;
			if (activity instanceof SherlockFragmentAlertActivity) {
				sherlockActivity = (SherlockFragmentAlertActivity) activity;
			}
			
			if (sherlockActivity != null) {
				String vendor = authenticationFragment.getString(R.string.P);
				if (vendor != null) {
					loginUrl = authenticationFragment.getString(R.string.O, vendor);
				} else {
					loginUrl = authenticationFragment.getString(R.string.O);
				}
		        String endpoint = authenticationFragment.getString(R.string.M);
		        String code = App.lastMessage + "://authorize/";
		        String activate = App.lastMessage + "://activate/";
		        
		        // Without an endpoint no callbacks are registered at all, so the authorize and
		        // activate links are not registered either.
		        if (endpoint != null && endpoint.length() > 0) {
					callbacks = new HashMap<String, WebViewFragment.LinkCallback>();
					callbacks.put(endpoint, new NewIdLinkCallback(this, sherlockActivity));
					
					callbacks.put(code, new WebViewSigninLinkCallback(this, sherlockActivity));
					callbacks.put(activate, new WebViewSigninCallback(this, sherlockActivity));
		        }
		        
		        // The web view opens only for a non-empty URL, and callbacks may still be null at
		        // this point.
		        if (loginUrl != null && loginUrl.length() > 0) {
		        	sherlockActivity.showSimpleWebView(true, loginUrl, new HideWebViewClickListener(this, sherlockActivity), R.string.aq, R.string.N, callbacks);
				}
			}
		} catch (Exception ex) {
			// Any failure while building or showing the view is printed, and the click is
			// otherwise ignored.
			ex.printStackTrace();
		}
	}
}
