/*
 * Authentication callback for FragmentAlertActivity. Authenticated, cancelled and
 * activation-missing outcomes all continue with the activity's single sign-in, while
 * onAccountCreated only logs a warning.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.Log;

class FragmentAuthResponse implements AuthenticationResponse {

    final FragmentAlertActivity activity;

    FragmentAuthResponse(final FragmentAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticated() {
        activity.executeSingleSignin(activity);
    }

    @Override
    public void onCancel() {
        activity.executeSingleSignin(activity);
    }

    @Override
    public void onActivationMissing() {
        activity.executeSingleSignin(activity);
    }

    @Override
    public void onAccountCreated() {
        Log.warn("FragmentAlertActivity", "web login reported onAuthStepMissing...");
    }
}
