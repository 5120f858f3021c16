/*
 * Runnable that hides the alert activity's simple web view, passing null as the argument.
 */
package com.talviria.reader;

class HideSimpleWebViewTask implements Runnable {
    final SherlockFragmentAlertActivity activity;

    HideSimpleWebViewTask(SherlockFragmentAlertActivity alertActivity) {
        activity = alertActivity;
    }

    public void run() {
        activity.hideSimpleWebView(null);
    }
}
