/*
 * CloudEnableDialogRemover hands this to the dialog's runOnDetach. When run, it logs an
 * error-level line and then calls onCancel on that remover's response.
 */
package com.talviria.reader;

import com.talviria.reader.helper.Log;

class AuthSuccessNotifier implements Runnable {

    final CloudEnableDialogRemover runner;

    AuthSuccessNotifier(final CloudEnableDialogRemover runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        Log.error("FragmentAlertActivity", "[setOnAuthenticated] sending auth success message!");
        runner.response.onCancel();
    }
}
