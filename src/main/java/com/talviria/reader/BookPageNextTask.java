/*
 * Page-forward step for the book screen: it redraws the current page when its bitmap is missing,
 * recycled or not ready, and then draws the next page.
 */
package com.talviria.reader;

import android.annotation.SuppressLint;

import com.talviria.reader.helper.Log;

class BookPageNextTask implements Runnable {
    final BookActivity activity;

    BookPageNextTask(BookActivity bookActivity) {
        activity = bookActivity;
    }

    @SuppressLint("NewApi")
    public void run() {
        Log.verbose("BookActivity", "[pageNext] showNext Runnable Begin! ");
        // On API levels 11 to 13 the page switcher is moved to a software layer before any drawing
        // happens.
        if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 14)
           BookActivity.switchToSoftwareLayer(activity.mPageSwitcher);
        // The null check comes first, so isRecycled is never called on a null bitmap.
        if (activity.mPageSwitcher.getCurrentBitmap() == null || activity.mPageSwitcher.getCurrentBitmap().isRecycled() || !activity.mPageSwitcher.isCurrentReady()) {
            Log.verbose("BookActivity", "[pageNext] Draw current page immediately! ");
            activity.drawCurrent(0);
        }
        Log.verbose("BookActivity", "[pageNext] Draw next page immediately! ");
        activity.drawNext(0);
        Log.verbose("BookActivity", "[pageNext] showNext Runnable End! ");
    }
}
