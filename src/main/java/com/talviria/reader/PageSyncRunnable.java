/*
 * Posts the reading position for bookId through the cloud tools. The activity's
 * positionPostResultHandler is wrapped in a Messenger, which lets replies be delivered to that
 * handler.
 */
package com.talviria.reader;

import android.os.Messenger;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.helper.Log;

final class PageSyncRunnable implements Runnable {
    private final BookActivity activity;
    private final String bookId;

    PageSyncRunnable(final BookActivity activity, final String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        Log.debug("BookActivity", "[onResume] Posting Direct update to page sync...");
        RentedexCloudTools.postNewBookPosition(bookId, new Messenger(activity.positionPostResultHandler), activity.mContext);
    }
}
