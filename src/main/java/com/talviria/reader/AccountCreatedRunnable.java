package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Notifies of new account creation on outside callback.
 */
class AccountCreatedRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback. */
    final AuthenticationResponse response;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     * @param response Outside callback.
     */
    AccountCreatedRunnable(FragmentAlertActivity activity, AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    /**
     * Handles auth completion.
     */
    @Override
    public void run() {
        // Progress is hidden before the callback so the callback can show its own UI without
        // overlap.
        this.activity.setFragmentProgressVisibility(false);
        response.onAccountCreated();
    }
}
