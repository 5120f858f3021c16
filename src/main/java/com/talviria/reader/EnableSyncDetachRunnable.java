package com.talviria.reader;

/**
 * Sends auth callback.
 */
class EnableSyncDetachRunnable implements Runnable {

    /** Parent container. */
    final EnableSyncRunnable owner;

    /**
     * Creates new detach runnable.
     * @param owner Parent container.
     */
    EnableSyncDetachRunnable(EnableSyncRunnable owner) {
        this.owner = owner;
    }

    /**
     * Runs callback.
     */
    @Override
    public void run() {
        // Runs only after the sync dialog has detached.
        owner.response.onAuthenticated();
    }
}
