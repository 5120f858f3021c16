/*
 * One-shot global layout listener. On the first layout pass it unregisters itself from mMainView,
 * then recomputes dimensions, loads book settings, adjusts the layout and clears any text
 * selection.
 */
package com.talviria.reader;

import android.view.ViewTreeObserver;

import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookActivity activity;

    LayoutListener(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Log.debug("BookActivity", "onGlobalLayout");
        // Removed first, so later layout passes do not repeat this setup.
        DisplayUtils.removeLayoutListener(activity.mMainView, this);
        activity.dealWithNewDimensions(activity.canAccessDocument());
        activity.loadBookSettings();
        activity.adjustBookLayout();
        activity.releaseSelection();
        activity.clearSelection(true);
    }
}
