package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Removes fragment-based sign-in dialog.
 */
class RemoveSigninDialogRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback. */
    final AuthenticationResponse response;

    /**
     * Creates new remove-dialog runnable.
     * @param activity Parent activity.
     * @param response Callback for close event.
     */
    RemoveSigninDialogRunnable(FragmentAlertActivity activity, AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    /**
     * Executes transaction.
     */
    @Override
    public void run() {
        // Throws if no fragment has this tag; the callback is set before the remove so it fires on
        // detach.
        final AuthenticationFragment fragment = (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        // The callback is sent only once the fragment has actually detached, after the remove
        // animation.
        fragment.runOnDetach(new SigninDetachRunnable(this));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        //Animation
        ft.setCustomAnimations(R.anim.c, R.anim.b);
        ft.remove(fragment);
        ft.commit();
    }
}
