package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Adapter for auth response with handler.
 */
class AuthResponseAdapter implements AuthenticationResponse {

    /** Parent handler. */
    final AuthResultHandler handler;

    /**
     * Creates new response adapter with handler.
     * @param handler Parent handler.
     */
    AuthResponseAdapter(AuthResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Forwards authentication callback.
     */
    @Override
    public void onAuthenticated() {
        // Success and cancel both run onSuccess, so cancelling cloud auth still continues as if
        // authenticated.
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        if (handler.onSuccess != null) App.runOnUiThread(handler.onSuccess, 1);
    }

    /**
     * Forwards authentication callback.
     */
    @Override
    public void onCancel() {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        // Same as onAuthenticated: the success action runs after a cancel too.
        if (handler.onSuccess != null) App.runOnUiThread(handler.onSuccess, 1);
    }

    /**
     * Hides progress and forwards callback.
     */
    @Override
    public void onActivationMissing() {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        // A missing activation counts as failure; the action is posted with delay 1.
        if (handler.onFailure != null) App.runOnUiThread(handler.onFailure, 1);
    }

    /**
     * Hides progress and forwards callback.
     */
    @Override
    public void onAccountCreated() {
        handler.activity.setAuthProgressDialogVisibility(false);
        handler.activity.setFragmentProgressVisibility(false);
        // A newly created account leads to a retry rather than success.
        if (handler.onRetry != null) App.runOnUiThread(handler.onRetry, 1);
    }
}
