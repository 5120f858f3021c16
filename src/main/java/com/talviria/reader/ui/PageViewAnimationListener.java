/*
 * Hides and repaints the PageView's shadow view once an animation this listener is attached to
 * finishes. Start and repeat events need no action.
 */
package com.talviria.reader.ui;

import android.view.View;
import android.view.animation.Animation;

class PageViewAnimationListener implements Animation.AnimationListener {
    final PageView pageView;

    PageViewAnimationListener(PageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE takes the shadow out of layout as well as out of sight.
        pageView.shadow.setVisibility(View.GONE);
        pageView.shadow.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
