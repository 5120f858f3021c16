/*
 * One-time layout listener for the book screen: on the first global layout it unregisters itself
 * and queues the book load on the UI thread with a delay of 50.
 */
package com.talviria.reader;

import android.view.ViewTreeObserver;

import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

class BookLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookActivity activity;

    BookLayoutListener(BookActivity bookActivity) {
        activity = bookActivity;
    }

    public void onGlobalLayout() {
        Log.debug("BookActivity", "onGlobalLayout");
        // Removed first, so later layout passes do not queue the load again.
        DisplayUtils.removeLayoutListener(activity.mMainView, this);
        App.runOnUiThread(new BookLayoutRunnable(this), 50);
    }
}
