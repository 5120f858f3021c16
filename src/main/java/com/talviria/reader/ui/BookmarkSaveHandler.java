/*
 * Handles messages for the handler that BookmarkSaveClickListener gives to addBookmark. A what of
 * 0 calls drawCurrent(false) on the activity, and any other code is ignored.
 */
package com.talviria.reader.ui;

import android.os.Handler;
import android.os.Message;

class BookmarkSaveHandler extends Handler {
    final BookmarkSaveClickListener listener;

    BookmarkSaveHandler(BookmarkSaveClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.listener.hover.activity.drawCurrent(false);
        }
    }
}
