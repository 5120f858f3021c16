/*
 * Dismisses the cloud sync enable dialog, tagged "cloud_enable_dialog", with the dialog animations
 * and queues a detach task that checks the activation count. When that count is below 1 the
 * response's onAccountCreated is called; otherwise nothing more happens.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.EnableSyncFragment;

class CloudEnableCheckTask implements Runnable {
    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;

    CloudEnableCheckTask(SherlockFragmentAlertActivity alertActivity, AuthenticationResponse authResponse) {
        activity = alertActivity;
        response = authResponse;
    }

    public void run() {
        EnableSyncFragment enablesyncfragment = (EnableSyncFragment) activity.getSupportFragmentManager().findFragmentByTag("cloud_enable_dialog");
        // The check runs from the fragment's runOnDetach hook and not at this point.
        enablesyncfragment.runOnDetach(new CloudEnableFreeCountTask(this));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.dialog_exit);
        fragmenttransaction.remove(enablesyncfragment);
        fragmenttransaction.commit();
    }
}
