/*
 * Maps each authentication outcome to one of GeneralInfoActivity's runnable fields, posted through
 * App.runOnUiThread with argument 1. onAuthenticated and onActivationMissing post mOnCancel,
 * onCancel posts mOnAuthenticated, and onAccountCreated posts mAuthOnMissing.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class AuthCallbackResponse implements AuthenticationResponse {

    final GeneralInfoActivity activity;

    AuthCallbackResponse(final GeneralInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticated() {
        App.runOnUiThread(activity.mOnCancel, 1);
    }

    @Override
    public void onCancel() {
        App.runOnUiThread(activity.mOnAuthenticated, 1);
    }

    @Override
    public void onActivationMissing() {
        App.runOnUiThread(activity.mOnCancel, 1);
    }

    @Override
    public void onAccountCreated() {
        App.runOnUiThread(activity.mAuthOnMissing, 1);
    }

}
