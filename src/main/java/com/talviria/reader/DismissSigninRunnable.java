package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Removes fragment-based sign-in dialog.
 */
class DismissSigninRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback. */
    final AuthenticationResponse response;
    /** Whether immediate dismiss only. */
    final boolean dismissOnly;

    /**
     * Creates new remove-dialog runnable.
     * @param activity Parent activity.
     * @param response Callback for close event.
     * @param dismissOnly Whether to immediately dismiss.
     */
    DismissSigninRunnable(FragmentAlertActivity activity, AuthenticationResponse response, boolean dismissOnly) {
        this.activity = activity;
        this.response = response;
        this.dismissOnly = dismissOnly;
    }

    /**
     * Removes the dialog, or only sends the callback when dismissOnly is set.
     */
    @Override
    public void run() {
        final AuthenticationFragment fragment = (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (!dismissOnly) {
            // The callback is sent once the fragment has detached.
            fragment.runOnDetach(new DismissCallbackRunnable(this));
            //Animation
            ft.setCustomAnimations(R.anim.c, R.anim.b);
            ft.remove(fragment);
            ft.commit();
        } else {
            response.onAuthenticated();
        }
    }
}
