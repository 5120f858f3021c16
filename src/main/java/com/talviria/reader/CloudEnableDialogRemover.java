/*
 * Removes the fragment tagged "cloud_enable_dialog" with custom animations. Before removing it,
 * the class registers an AuthSuccessNotifier on the fragment's detach, so the stored response
 * hears of the outcome.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.EnableSyncFragment;

class CloudEnableDialogRemover implements Runnable {

    final FragmentAlertActivity activity;
    final AuthenticationResponse response;

    CloudEnableDialogRemover(final FragmentAlertActivity activity, final AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        // close the fragment
        final EnableSyncFragment frag = (EnableSyncFragment)activity.getSupportFragmentManager().findFragmentByTag("cloud_enable_dialog");
        // Registered before the transaction so it is in place when removal detaches the fragment.
        // The lookup is cast and used without a null check, so the dialog must already be added.
        frag.runOnDetach(new AuthSuccessNotifier(this));

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        ft.remove(frag);
        ft.commit();
    }
}
