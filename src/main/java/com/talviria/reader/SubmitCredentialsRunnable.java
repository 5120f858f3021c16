/*
 * Reads the credentials from the single-sign-in fragment and then removes that fragment, using
 * custom animations c and b. A StorePasswordRunnable2 that carries the credentials is handed to
 * the fragment through runOnDetach before the removal is committed. When string jW reads "true",
 * the same credentials also go to App.setPending.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.data.AuthorizerTokenVendorId;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

class SubmitCredentialsRunnable
        implements Runnable
{

    SubmitCredentialsRunnable(SherlockFragmentAlertActivity sherlockfragmentalertactivity, AuthenticationResponse authenticationresponse)
    {
        activity = sherlockfragmentalertactivity;
        response = authenticationresponse;
    }

    @Override
    public void run()
    {
        // A fragment tagged single_signin_dialog must exist; findFragmentByTag returns null
        // otherwise, and reading the password throws.
        AuthenticationFragment authenticationfragment = (AuthenticationFragment)activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        final String username;
        final String password;
        // In CODE login mode no username is read, so username stays null and only the password is
        // passed on.
        if(AuthorizerTokenVendorId.getLoginMode(activity) == com.talviria.reader.data.AuthorizerTokenVendorId.LoginMode.CODE)
            username = null;
        else
            username = authenticationfragment.getUsername();
        // Both values are read before the removal is committed, while the fragment found by tag is
        // still in place.
        password = authenticationfragment.getPassword();
        authenticationfragment.runOnDetach(new StorePasswordRunnable2(this,username,password));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.c, R.anim.b);
        fragmenttransaction.remove(authenticationfragment);
        // commit only schedules the transaction, so the removal takes effect after run returns,
        // not on this line.
        fragmenttransaction.commit();
        String s = activity.getString(R.string.jW);
        // Any jW value other than "true", in any letter case, skips App.setPending.
        if(s != null && s.equalsIgnoreCase("true"))
            App.setPending(username, password);
        return;
    }

    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;
}
