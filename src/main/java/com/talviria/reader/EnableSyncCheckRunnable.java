package com.talviria.reader;

import com.talviria.reader.helper.RMUtils;

/**
 * Sends callback when there are no activations.
 */
class EnableSyncCheckRunnable implements Runnable {

    /** Parent container. */
    final EnableSyncCancelRunnable owner;

    /**
     * Creates new detach runnable.
     * @param owner Parent container.
     */
    EnableSyncCheckRunnable(EnableSyncCancelRunnable owner) {
        this.owner = owner;
    }

    /**
     * Runs callback.
     */
    @Override
    public void run() {
        // The account-created callback fires only with no activations; otherwise nothing is sent.
        if (RMUtils.getActivationCount() < 1) {
            owner.response.onAccountCreated();
        }
    }
}
