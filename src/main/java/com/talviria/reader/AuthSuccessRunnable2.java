/*
 * Runnable whose run only calls onCancel on the stored authentication response; unlike
 * AuthCancelRunnable, it does not change the activity's progress indicator.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class AuthSuccessRunnable2
        implements Runnable
{

    AuthSuccessRunnable2(SherlockFragmentAlertActivity sherlockfragmentalertactivity, AuthenticationResponse authenticationresponse)
    {
        activity = sherlockfragmentalertactivity;
        response = authenticationresponse;
    }

    @Override
    public void run()
    {
        response.onCancel();
    }

    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;
}
