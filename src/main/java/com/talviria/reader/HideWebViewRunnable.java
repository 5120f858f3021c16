package com.talviria.reader;

/**
 * Closes web view.
 */
class HideWebViewRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     */
    HideWebViewRunnable(FragmentAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passed null because this path has no triggering view.
        this.activity.hideSimpleWebView(null);
    }
}
