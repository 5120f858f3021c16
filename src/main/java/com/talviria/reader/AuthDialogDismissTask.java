/*
 * Closes the single sign-in dialog fragment and reports authentication to the given response.
 * Unless closeOnly is set, it registers a follow-up task on the fragment's detach and removes the
 * fragment with the dialog animations; that follow-up calls onAuthenticated and shows the action
 * bar again. The fragment is found by the tag "single_signin_dialog".
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

class AuthDialogDismissTask implements Runnable {
    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;
    final boolean closeOnly;

    AuthDialogDismissTask(SherlockFragmentAlertActivity alertActivity, AuthenticationResponse authResponse, boolean onlyClose) {
        activity = alertActivity;
        response = authResponse;
        closeOnly = onlyClose;
    }

    public void run() {
        AuthenticationFragment authenticationfragment = (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        if (!closeOnly) {
            // The finish task runs once the fragment has detached.
            authenticationfragment.runOnDetach(new AuthDialogFinishTask(this));
            // Set before remove, because custom animations apply to the operations added after
            // them in the transaction.
            fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.dialog_exit);
            fragmenttransaction.remove(authenticationfragment);
            fragmenttransaction.commit();
        } else {
            // With closeOnly, the fragment stays and onAuthenticated fires at once.
            response.onAuthenticated();
        }
    }
}
