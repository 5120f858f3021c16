/*
 * Page-back step for the book screen: it redraws the current page when its bitmap is missing,
 * recycled or not ready, then draws the previous page. On API levels 11 to 13 the page switcher
 * first moves to a software layer.
 */
package com.talviria.reader;

import android.annotation.SuppressLint;

class BookSwitchPageRunnable implements Runnable {
    final BookActivity activity;

    BookSwitchPageRunnable(BookActivity bookActivity) {
        activity = bookActivity;
    }

    @SuppressLint("NewApi")
    public void run() {
        if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 14)
           BookActivity.switchToSoftwareLayer(activity.mPageSwitcher);
        if (activity.mPageSwitcher.getCurrentBitmap() == null || activity.mPageSwitcher.getCurrentBitmap().isRecycled() || !activity.mPageSwitcher.isCurrentReady())
            activity.drawCurrent(0);
        activity.drawPrev(0);
    }
}
