/*
 * Routes AuthenticationResponse callbacks to DownloadActivity runnables, each posted through
 * App.runOnUiThread with the argument 1. onAuthenticated and onActivationMissing both post
 * mOnActivationCanceled, onCancel posts mOnActivated, and onAccountCreated posts mAuthOnMissing.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

final class DownloadAuthResponse implements AuthenticationResponse {
    final DownloadActivity activity;

    DownloadAuthResponse(final DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticated() {
        App.runOnUiThread(activity.mOnActivationCanceled, 1);
    }

    @Override
    public void onCancel() {
        App.runOnUiThread(activity.mOnActivated, 1);
    }

    @Override
    public void onActivationMissing() {
        App.runOnUiThread(activity.mOnActivationCanceled, 1);
    }

    @Override
    public void onAccountCreated() {
        App.runOnUiThread(activity.mAuthOnMissing, 1);
    }

}
