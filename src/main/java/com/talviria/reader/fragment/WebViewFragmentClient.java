/*
 * WebViewClient for WebViewFragment that shows the fragment's spinner while a page loads and hides
 * it when loading finishes; testLinkTrigger lets the fragment claim navigations.
 */
package com.talviria.reader.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewFragmentClient extends WebViewClient {
    final WebViewFragment webViewFragment;

    WebViewFragmentClient(final WebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// A URL the fragment handles as a link callback is not loaded; any other URL is loaded
    	// into mWebView explicitly.
    	if (webViewFragment.testLinkTrigger(url)) {
            return true;
        }
    	webViewFragment.mWebView.loadUrl(url);
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webViewFragment.hideSpinnerProgress();
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webViewFragment.showSpinnerProgress();
        super.onPageStarted(view, url, favicon);
    }
}
