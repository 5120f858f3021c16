/*
 * Web-view click listener with an empty onClick; a click on its view triggers no action.
 */
package com.talviria.reader.fragment;

import android.view.View;

class WebViewNoOpClickListener implements View.OnClickListener {
	final WebViewFragment webViewFragment;
	
	WebViewNoOpClickListener(final WebViewFragment webViewFragment) {
		this.webViewFragment = webViewFragment;
	}
	
	@Override
	public void onClick(View v) {}
}
