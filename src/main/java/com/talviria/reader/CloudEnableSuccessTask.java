/*
 * Detach callback for the cloud enable auth task that logs at error level and then calls onCancel
 * on that task's response.
 */
package com.talviria.reader;

import com.talviria.reader.helper.Log;

class CloudEnableSuccessTask implements Runnable {
    final CloudEnableAuthTask owner;

    CloudEnableSuccessTask(CloudEnableAuthTask parent) {
        owner = parent;
    }

    public void run() {
        Log.error("FragmentAlertActivity", "[setOnAuthenticated] sending auth success message!");
        owner.response.onCancel();
    }
}
