/*
 * Removes the image zoom fragment from the parent activity with custom enter and exit animations,
 * after giving the fragment an empty action to run when it detaches, so nothing further happens
 * once it is gone.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.ImageZoomFragment;

/**
 * Removes image zoom fragment.
 */
class CloseImageZoomRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;

    /**
     * Creates new remove-fragment runnable.
     * @param activity Parent activity.
     */
    CloseImageZoomRunnable(FragmentAlertActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes zoom fragment.
     */
    @Override
    public void run() {
        // The zoom fragment must already be attached under this tag, since findFragmentByTag
        // returns null when none is.
        final ImageZoomFragment fragment = (ImageZoomFragment) activity.getSupportFragmentManager().findFragmentByTag("image_zoom_fragment");
        fragment.runOnDetach(new EmptyDetachRunnable(this));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.c, R.anim.b);
        ft.remove(fragment);
        ft.commit();
    }
}
