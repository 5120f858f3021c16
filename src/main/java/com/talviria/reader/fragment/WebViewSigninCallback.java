/*
 * Sign-in link callback: when a link fires, it first hides the activity's simple web view and then
 * passes the link's command string to executeWebviewSignin.
 */
package com.talviria.reader.fragment;

import com.talviria.reader.SherlockFragmentAlertActivity;

class WebViewSigninCallback implements WebViewFragment.LinkCallback
{
	final AuthenticationNewIdClickListener owner;
	final SherlockFragmentAlertActivity activity;

	WebViewSigninCallback( AuthenticationNewIdClickListener owner, SherlockFragmentAlertActivity activity )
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
