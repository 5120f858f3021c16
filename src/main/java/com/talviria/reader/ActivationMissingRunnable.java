package com.talviria.reader;

import com.talviria.reader.fragment.AuthenticationResponse;

/**
 * Sends no activations to outside callback.
 */
class ActivationMissingRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback. */
    final AuthenticationResponse response;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     * @param response Outside callback.
     */
    ActivationMissingRunnable(FragmentAlertActivity activity, AuthenticationResponse response) {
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
        response.onActivationMissing();
    }
}
