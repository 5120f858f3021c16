/*
 * Detach callback for the cloud enable dialog that reports onAuthenticated to the show task's
 * response.
 */
package com.talviria.reader;

class CloudEnableCallbackTask implements Runnable {
    final CloudEnableShowTask owner;

    CloudEnableCallbackTask(CloudEnableShowTask parent) {
        owner = parent;
    }

    public void run() {
        owner.response.onAuthenticated();
    }
}
