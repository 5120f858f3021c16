/*
 * Dismisses the cloud sync enable dialog, found by the tag "cloud_enable_dialog", using the dialog
 * animations. It registers a task that runs after the fragment detaches; that task logs a message
 * and calls onCancel on the stored response.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.EnableSyncFragment;

class CloudEnableAuthTask implements Runnable {
    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;

    CloudEnableAuthTask(SherlockFragmentAlertActivity alertActivity, AuthenticationResponse authResponse) {
        activity = alertActivity;
        response = authResponse;
    }

    public void run() {
        EnableSyncFragment enablesyncfragment = (EnableSyncFragment) activity.getSupportFragmentManager().findFragmentByTag("cloud_enable_dialog");
        // Registered before the removal is committed, so the callback is already set when the
        // fragment detaches.
        enablesyncfragment.runOnDetach(new CloudEnableSuccessTask(this));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.dialog_exit);
        fragmenttransaction.remove(enablesyncfragment);
        fragmenttransaction.commit();
    }
}
