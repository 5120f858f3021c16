/*
 * Removes the image zoom fragment, tagged "image_zoom_fragment", using the dialog enter animation
 * and the image zoom exit animation. The detach task it registers has an empty run, so nothing
 * further happens after the fragment detaches.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.ImageZoomFragment;

class ImageZoomDismissTask implements Runnable {
    final SherlockFragmentAlertActivity activity;

    ImageZoomDismissTask(SherlockFragmentAlertActivity alertActivity) {
        activity = alertActivity;
    }

    public void run() {
        ImageZoomFragment imagezoomfragment = (ImageZoomFragment) activity.getSupportFragmentManager().findFragmentByTag("image_zoom_fragment");
        imagezoomfragment.runOnDetach(new NoOpRunnable2(this));
        FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmenttransaction.setCustomAnimations(R.anim.dialog_enter, R.anim.image_zoom_exit);
        fragmenttransaction.remove(imagezoomfragment);
        fragmenttransaction.commit();
    }
}
