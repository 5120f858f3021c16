package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.data.AuthorizerTokenVendorId;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Submit post-action for main sign-in fragment.
 */
class SigninFragmentSubmitRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback for completion event. */
    final AuthenticationResponse response;

    /**
     * Creates new submit post-action runnable.
     * @param activity Parent activity.
     * @param response Callback for completion event.
     */
    SigninFragmentSubmitRunnable(FragmentAlertActivity activity, AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    /**
     * Stores username and password, closes dialog, and executes callback.
     */
    @Override
    public void run() {
        // Assumes the sign-in fragment is attached; a missing one makes the code below throw.
        final AuthenticationFragment fragment = (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        String user;
        // In code login mode the username is null, so only the password is passed on.
        if (AuthorizerTokenVendorId.getLoginMode(activity) == AuthorizerTokenVendorId.LoginMode.CODE) {
            // Login by code needs no username.
            user = null;
        } else {
            user = fragment.getUsername();
        }
        final String pw = fragment.getPassword();
        // Credentials are read before the remove and stored only after detach.
        fragment.runOnDetach(new StorePasswordRunnable(this, user, pw));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        //Animation  
        ft.setCustomAnimations(R.anim.c, R.anim.b);
        ft.remove(fragment);
        ft.commit();

        String bAuthenticateNow = activity.getString(R.string.jW);
        // When the setting is true the credentials are also left pending in App for
        // authentication.
        if (bAuthenticateNow != null && bAuthenticateNow.equalsIgnoreCase("true")) {
            App.setPending(user, pw);
        }
    }
}
