package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.EnableSyncFragment;

/**
 * Removes fragment-based enable sync dialog.
 */
class EnableSyncRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Callback. */
    final AuthenticationResponse response;

    /**
     * Creates new remove-dialog runnable.
     * @param activity Parent activity.
     * @param response Callback for completion event.
     */
    EnableSyncRunnable(FragmentAlertActivity activity, AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    /**
     * Executes remove and callback.
     */
    @Override
    public void run() {
        final EnableSyncFragment fragment = (EnableSyncFragment) activity.getSupportFragmentManager().findFragmentByTag("cloud_enable_dialog");
        // The auth callback is deferred until the sync dialog has detached.
        fragment.runOnDetach(new EnableSyncDetachRunnable(this));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.c, R.anim.b);
        ft.remove(fragment);
        ft.commit();
    }
}
