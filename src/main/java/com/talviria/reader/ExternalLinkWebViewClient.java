package com.talviria.reader;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talviria.reader.helper.Log;

/**
 * Web client for displaying external links.
 */
class ExternalLinkWebViewClient extends WebViewClient {

    /** Parent activity. */
    final ExternalLinkActivity activity;

    /**
     * Creates new web client.
     * @param activity Parent activity.
     */
    ExternalLinkWebViewClient(ExternalLinkActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Called when the web page finishes loading.
     * @param view Web view.
     * @param url Loaded url.
     */
    public void onPageFinished(WebView view, String url) {
        // Logged before the try block, so the log entry is written even if the handling below
        // throws.
        Log.debug("ExternalLinkActivity","onPageFinished '" + url +"'");
        try {
            super.onPageFinished(view, url);
            // Let user know page is loaded
            this.activity.setTitle(view.getTitle());
            // The progress indicator is stopped only after the title is set from the loaded page.
            this.activity.stopWebProgress();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Called when an error occurs with the web page.
     * @param view Web view.
     * @param errorCode Code for error with URL attempted to load.
     * @param description Error description.
     * @param failingUrl Url attempted to load.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.debug("ExternalLinkActivity","onReceivedError " + errorCode + " '" + failingUrl + "'");
        try {
            // Progress is stopped on error as well, so a failed load does not leave the indicator
            // spinning.
            this.activity.stopWebProgress();

            super.onReceivedError(view, errorCode, description, failingUrl);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Called when the web page starts loading.
     * @param view Web view.
     * @param url Loading url.
     * @param favicon Site icon image.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.debug("ExternalLinkActivity", "onPageStarted '" + url + "'");
        try {
            super.onPageStarted(view, url, favicon);

            // Locks on this client, not on the activity, so it only serialises callers that share
            // this client instance.
            synchronized (this) {
                this.activity.startWebProgress();
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Called when the web page requests load for a new url.
     * @param view Web view.
     * @param url New url attempted to be loaded.
     * @return Whether the url was handled here (YouTube links).
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.debug("ExternalLinkActivity","shouldOverrideUrlLoading '" + url +"'");
        boolean loadExternal = false;
        // Any url containing "youtube" anywhere is handed to the activity, and returning true
        // stops the WebView loading it; all other urls load normally.
        if (url.contains("youtube")) {
            this.activity.handleYoutubeLinks(url);
            loadExternal = true;
        }
        return loadExternal;
    }
}
