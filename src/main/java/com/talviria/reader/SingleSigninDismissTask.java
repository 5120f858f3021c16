/*
 * Closes the single sign-in dialog and passes the entered credentials on. It reads the password
 * and the user name, which is null in code login mode, queues a store task for the fragment's
 * detach, and removes the fragment with the dialog animations. If the pending_signin_enabled
 * string matches "true" case-insensitively, App.setPending gets the same pair.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.data.AuthorizerTokenVendorId;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

class SingleSigninDismissTask implements Runnable {
    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;

    SingleSigninDismissTask(SherlockFragmentAlertActivity alertActivity, AuthenticationResponse authResponse) {
        activity = alertActivity;
        response = authResponse;
    }

    public void run() {
        AuthenticationFragment authenticationfragment = (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        String username;
        // Code-based login has no user name
        if (AuthorizerTokenVendorId.getLoginMode(activity) == AuthorizerTokenVendorId.LoginMode.CODE) {
            username = null;
        } else {
            username = authenticationfragment.getUsername();
        }
        // The credentials are captured here, before the removal, so the store task holds its own
        // copies of the references.
        String password = authenticationfragment.getPassword();
        authenticationfragment.runOnDetach(new SingleSigninStoreTask(this, username, password));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.dialog_exit);
        fragmenttransaction.remove(authenticationfragment);
        fragmenttransaction.commit();
        String pendingSignin = activity.getString(R.string.pending_signin_enabled);
        if (pendingSignin != null && pendingSignin.equalsIgnoreCase("true")) {
            // The user name passed here is null in code login mode.
            App.setPending(username, password);
        }
    }
}
