/*
 * Closes the single sign-in dialog and keeps what the user entered. It reads the password and the
 * user name, which is null in code login mode, and hands both to a store task that runs on detach,
 * then removes the fragment with the dialog animations. When the pending_signin_enabled string
 * equals "true", ignoring case, the same credentials also go to App.setPending.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.data.AuthorizerTokenVendorId;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

class SingleSigninAccountDismissTask implements Runnable {
    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;

    SingleSigninAccountDismissTask(SherlockFragmentAlertActivity alertActivity, AuthenticationResponse authResponse) {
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
        // Both values are read before the removal and captured in the store task, so the task does
        // not need the fragment later.
        String password = authenticationfragment.getPassword();
        authenticationfragment.runOnDetach(new SingleSigninAccountStoreTask(this, username, password));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.dialog_exit);
        fragmenttransaction.remove(authenticationfragment);
        fragmenttransaction.commit();
        String pendingSignin = activity.getString(R.string.pending_signin_enabled);
        if (pendingSignin != null && pendingSignin.equalsIgnoreCase("true")) {
            // In code login mode this passes a null user name along with the password.
            App.setPending(username, password);
        }
    }
}
