package com.talviria.reader;

/**
 * Sends close callback once the fragment is detached.
 */
class SigninDetachRunnable implements Runnable {

    /** Parent container. */
    final RemoveSigninDialogRunnable owner;

    /**
     * Creates new runnable.
     * @param owner Parent container.
     */
    SigninDetachRunnable(RemoveSigninDialogRunnable owner) {
        this.owner = owner;
    }

    /**
     * Executes sending.
     */
    @Override
    public void run() {
        // Signals authentication only after the sign-in fragment is gone.
        owner.response.onAuthenticated();
    }
}
