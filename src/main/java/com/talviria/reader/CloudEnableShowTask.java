/*
 * Dismisses the cloud sync enable dialog, tagged "cloud_enable_dialog", with the dialog animations
 * and arranges for onAuthenticated to be reported on the response once the fragment detaches. The
 * steps match the other cloud enable tasks; only the registered callback differs.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.EnableSyncFragment;

class CloudEnableShowTask implements Runnable {
    final SherlockFragmentAlertActivity activity;
    final AuthenticationResponse response;

    CloudEnableShowTask(SherlockFragmentAlertActivity alertActivity, AuthenticationResponse authResponse) {
        activity = alertActivity;
        response = authResponse;
    }

    public void run() {
        EnableSyncFragment enablesyncfragment = (EnableSyncFragment) activity.getSupportFragmentManager().findFragmentByTag("cloud_enable_dialog");
        // The callback keeps a reference to this task so it can reach the response.
        enablesyncfragment.runOnDetach(new CloudEnableCallbackTask(this));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.dialog_exit);
        fragmenttransaction.remove(enablesyncfragment);
        fragmenttransaction.commit();
    }
}
