/*
 * Removes the sign-in fragment tagged single_signin_dialog, using custom animations c and b.
 * Before the removal is committed, a CancelAuthFragmentDetachRunnable is handed to the fragment
 * through runOnDetach, so the response callback and the action-bar restore are left to that
 * runnable.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;

class CancelAuthFragmentRunnable
        implements Runnable
{

    CancelAuthFragmentRunnable(SherlockFragmentAlertActivity sherlockfragmentalertactivity, AuthenticationResponse authenticationresponse)
    {
        activity = sherlockfragmentalertactivity;
        response = authenticationresponse;
    }

    @Override
    public void run()
    {
        // A fragment with this tag must exist. findFragmentByTag returns null otherwise, and
        // runOnDetach on the next line then throws.
        AuthenticationFragment authenticationfragment = (AuthenticationFragment)activity.getSupportFragmentManager().findFragmentByTag("single_signin_dialog");
        authenticationfragment.runOnDetach(new CancelAuthFragmentDetachRunnable(this));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        // The custom animations are set before remove because a FragmentTransaction applies them
        // only to operations added after the call.
        fragmenttransaction.setCustomAnimations(R.anim.c, R.anim.b);
        fragmenttransaction.remove(authenticationfragment);
        fragmenttransaction.commit();
    }

    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;
}
