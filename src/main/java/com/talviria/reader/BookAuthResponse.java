/*
 * Routes AuthenticationResponse callbacks to BookActivity runnables, posting each through
 * App.runOnUiThread with the argument 1. onAuthenticated and onActivationMissing both post
 * mAuthOnCancel, onCancel posts mOnAuthSuccess, and onAccountCreated posts mAuthOnMissing.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

final class BookAuthResponse implements AuthenticationResponse {
    final BookActivity activity;

    BookAuthResponse(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticated() {
        App.runOnUiThread(activity.mAuthOnCancel, 1);
    }

    @Override
    public void onCancel() {
        App.runOnUiThread(activity.mOnAuthSuccess, 1);
    }

    @Override
    public void onActivationMissing() {
        App.runOnUiThread(activity.mAuthOnCancel, 1);
    }

    @Override
    public void onAccountCreated() {
        App.runOnUiThread(activity.mAuthOnMissing, 1);
    }

}
