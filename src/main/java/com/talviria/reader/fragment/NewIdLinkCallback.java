/*
 * Link callback for the new-account endpoint: whatever URL triggers it, it hides the simple web
 * view and hands over a runnable that calls the fragment's onAccountCreatedSuccessfully.
 */
package com.talviria.reader.fragment;

import com.talviria.reader.SherlockFragmentAlertActivity;

class NewIdLinkCallback implements WebViewFragment.LinkCallback {
	final AuthenticationNewIdClickListener newIdClickListener;
	final SherlockFragmentAlertActivity activity;
	
	NewIdLinkCallback(final AuthenticationNewIdClickListener newIdClickListener, final SherlockFragmentAlertActivity activity) {
		this.newIdClickListener = newIdClickListener;
		this.activity = activity;
	}

	@Override
	public void onLinkTriggered(String url) {
		activity.hideSimpleWebView(new NewIdAccountCreatedRunnable(this));
	}
}
