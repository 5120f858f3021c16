/*
 * Authentication callback for GeneralInfoActivity. Authenticated, cancelled and activation-missing
 * outcomes each reload the auth panel and then the cloud panel, so the screen shows whatever state
 * the attempt left. onAccountCreated instead routes to onAuthorizationRequired.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class GeneralAuthResponse implements AuthenticationResponse {

    final GeneralInfoActivity activity;

    GeneralAuthResponse(final GeneralInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticated() {
        // refresh everything
        activity.loadAuthPanel();
        activity.loadCloudPanel();
    }

    @Override
    public void onCancel() {
        // refresh everything
        activity.loadAuthPanel();
        activity.loadCloudPanel();
    }

    @Override
    public void onActivationMissing() {
        activity.loadAuthPanel();
        activity.loadCloudPanel();
    }

    @Override
    public void onAccountCreated() {
        activity.onAuthorizationRequired();
    }
}
