/*
 * Runnable that calls DownloadActivity.onAuthorizationRequired, so that step can be posted to a
 * thread or handler.
 */
package com.talviria.reader;

final class AuthorizationRunnable implements Runnable {
    final DownloadActivity activity;

    AuthorizationRunnable(final DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onAuthorizationRequired();
    }
}
