/*
 * Runnable that turns off the activity's fragment progress indicator and then calls
 * onAccountCreated on the given authentication response.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class AuthCancelRunnable
        implements Runnable
{

    AuthCancelRunnable(SherlockFragmentAlertActivity sherlockfragmentalertactivity, AuthenticationResponse authenticationresponse)
    {
        activity = sherlockfragmentalertactivity;
        response = authenticationresponse;
    }

    @Override
    public void run()
    {
        // The indicator is switched off first, so it is already hidden when the response callback
        // runs.
        activity.setFragmentProgressVisibility(false);
        response.onAccountCreated();
    }

    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;
}
