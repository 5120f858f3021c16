/*
 * When a PageSwitcher animation ends, posts the switcher's pending action through
 * App.runOnUiThread and then clears it. Start and repeat events do nothing, and an end with no
 * pending action does nothing either.
 */
package com.talviria.reader.ui;

import android.view.animation.Animation;

import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

class PageSwitcherAnimationListener implements Animation.AnimationListener {
    final PageSwitcher switcher;

    PageSwitcherAnimationListener(PageSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (switcher.pendingAction != null) {
            // The lock is on this listener object, so it only orders calls made through this same
            // listener.
            synchronized (this) {
                Log.verbose(switcher.TAG, "[PageSwitcher.onAnimationEnd] About to run onAnimationEnd action");
                App.runOnUiThread(switcher.pendingAction, 1);
                // Cleared after posting, so a later animation end finds null and posts nothing
                // unless a new action was stored meanwhile.
                switcher.pendingAction = null;
                Log.verbose(switcher.TAG, "[PageSwitcher.onAnimationEnd] onAnimationEnd completed and cleared.");
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
