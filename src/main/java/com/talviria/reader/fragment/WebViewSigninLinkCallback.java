/*
 * Sign-in link callback with the same two steps: it hides the simple web view first, then hands
 * the triggered command to the activity's executeWebviewSignin.
 */
package com.talviria.reader.fragment;

import com.talviria.reader.SherlockFragmentAlertActivity;

class WebViewSigninLinkCallback implements WebViewFragment.LinkCallback
{
	final AuthenticationNewIdClickListener owner;
	final SherlockFragmentAlertActivity activity;

	WebViewSigninLinkCallback( AuthenticationNewIdClickListener owner, SherlockFragmentAlertActivity activity )
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onLinkTriggered(String command)
	{
		activity.hideSimpleWebView(null);
		activity.executeWebviewSignin( command );
	}
}
