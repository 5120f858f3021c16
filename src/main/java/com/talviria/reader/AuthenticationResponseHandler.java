/*
 * Authentication response for the alert activity in which only cancellation acts: it hides the
 * single sign-in view and passes a task that runs executeSingleSignin. Authenticated and
 * activation-missing events do nothing; account creation only logs a warning.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.Log;

class AuthenticationResponseHandler implements AuthenticationResponse {
    final SherlockFragmentAlertActivity activity;

    AuthenticationResponseHandler(SherlockFragmentAlertActivity alertActivity) {
        activity = alertActivity;
    }

    public void onAuthenticated() {
    }

    public void onCancel() {
        activity.hideSingleSigninView(new SingleSigninExecuteTask(this));
    }

    public void onActivationMissing() {
    }

    public void onAccountCreated() {
        Log.warn("FragmentAlertActivity", "web login reported onAuthStepMissing...");
    }
}
