/*
 * Detach callback for the cloud enable check that calls onAccountCreated only when the activation
 * count is 0 or lower.
 */
package com.talviria.reader;

import com.talviria.reader.helper.RMUtils;

class CloudEnableFreeCountTask implements Runnable {
    final CloudEnableCheckTask owner;

    CloudEnableFreeCountTask(CloudEnableCheckTask parent) {
        owner = parent;
    }

    public void run() {
        if (RMUtils.getActivationCount() < 1) {
            owner.response.onAccountCreated();
        }
    }
}
