/*
 * Carries the result of the cloud authentication started by AuthResultHandler2 back to that
 * handler. Each callback hides both the auth progress dialog and the fragment progress on the
 * handler's activity, then posts one of the handler's stored runnables through App.runOnUiThread.
 * onAccountCreated posts cancelAction, onActivationMissing posts failureAction, and
 * onAuthenticated posts successAction.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

class AuthResponseAdapter2 implements AuthenticationResponse
{

    AuthResponseAdapter2(AuthResultHandler2 authresulthandler2)
    {
        handler = authresulthandler2;
    }

    @Override
    public void onAccountCreated()
    {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        // When the matching action is null, nothing is posted and the only effect is that both
        // progress indicators are hidden.
        if(handler.cancelAction != null)
            App.runOnUiThread(handler.cancelAction, 1);
    }

    @Override
    public void onActivationMissing()
    {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        if(handler.failureAction != null)
            App.runOnUiThread(handler.failureAction, 1);
    }

    @Override
    public void onAuthenticated()
    {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        if(handler.successAction != null)
            App.runOnUiThread(handler.successAction, 1);
    }

    @Override
    public void onCancel()
    {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        if(handler.successAction != null)
            App.runOnUiThread(handler.successAction, 1);
    }

    final AuthResultHandler2 handler;
}
