package com.talviria.reader;

/**
 * Sends close callback once the fragment is detached.
 */
class DismissCallbackRunnable implements Runnable {

    /** Parent container. */
    final DismissSigninRunnable owner;

    /**
     * Creates new runnable.
     * @param owner Parent container.
     */
    DismissCallbackRunnable(DismissSigninRunnable owner) {
        this.owner = owner;
    }

    /**
     * Executes sending.
     */
    @Override
    public void run() {
        // Signals authentication only after the dialog has detached.
        owner.response.onAuthenticated();
    }
}
