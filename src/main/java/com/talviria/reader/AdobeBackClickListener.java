/*
 * Back-click handler for the Adobe account screen that steps the web view back through its history
 * and closes the activity once no earlier page remains. Exceptions are printed and not rethrown.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.helper.Log;

class AdobeBackClickListener implements View.OnClickListener {
    final AdobeAccountActivity activity;

    AdobeBackClickListener(AdobeAccountActivity accountActivity) {
        activity = accountActivity;
    }

    public void onClick(View view) {
        try {
            Log.debug(AdobeAccountActivity.tag, "mBackListener onClick");
            if (activity.mWebView.canGoBack()) {
                activity.mWebView.goBack();
            } else {
                activity.finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
