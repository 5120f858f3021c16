package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.data.AuthorizerTokenVendorId;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Submit post-action for alternate sign-in fragment.
 */
class SigninFragmentSubmitAltRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback for completion event. */
    final AuthenticationResponse response;

    /**
     * Creates new submit post-action runnable.
     * @param activity Parent activity.
     * @param response Callback for completion event.
     */
    SigninFragmentSubmitAltRunnable(FragmentAlertActivity activity, AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    /**
     * Stores username and password, closes dialog, and executes callback.
     */
    @Override
    public void run() {
        final AuthenticationFragment fragment = (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        String user;
        if (AuthorizerTokenVendorId.getLoginMode(activity) == AuthorizerTokenVendorId.LoginMode.CODE) {
            // In code login mode the username is null, so only the password is passed on.
            user = null;
        } else {
            user = fragment.getUsername();
        }
        final String pw = fragment.getPassword();
        // Credentials are read before the remove and stored only after detach.
        fragment.runOnDetach(new StorePasswordAltRunnable(this, user, pw));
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
