/*
 * Ties the Adobe account screen's progress indicator to page loading: a page start turns it on,
 * and a finished page or a load error turns it off. Each callback keeps the default WebViewClient
 * behaviour and wraps its work in a catch that prints exceptions and swallows them.
 */
package com.talviria.reader;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talviria.reader.helper.Log;

class AdobeWebViewClient extends WebViewClient {
    final AdobeAccountActivity activity;

    AdobeWebViewClient(AdobeAccountActivity accountActivity) {
        activity = accountActivity;
    }

    public void onPageFinished(WebView view, String url) {
        try {
            super.onPageFinished(view, url);
            Log.debug(AdobeAccountActivity.tag, (new StringBuilder()).append("onPageFinished url= ").append(url).toString());
            activity.stopWebProgress();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            // Called before the base handler, so the indicator is cleared even when the base call
            // throws.
            activity.stopWebProgress();
            Log.debug(AdobeAccountActivity.tag, (new StringBuilder()).append("onReceivedError failingUrl= ").append(failingUrl).toString());
            super.onReceivedError(view, errorCode, description, failingUrl);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        try {
            super.onPageStarted(view, url, bitmap);
            Log.debug(AdobeAccountActivity.tag, (new StringBuilder()).append("onReceivedError url= ").append(url).toString());
            // The lock is this client object, so it only serialises startWebProgress against code
            // that locks on the same client.
            synchronized (this) {
                activity.startWebProgress();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
