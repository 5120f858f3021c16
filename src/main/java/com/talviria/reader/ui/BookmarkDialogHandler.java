/*
 * Handles messages for the handler that BookmarkDialogClickListener gives to addBookmark, and acts
 * on the activity it reaches through that listener's hover.
 */
package com.talviria.reader.ui;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.R;

class BookmarkDialogHandler extends Handler {
    final BookmarkDialogClickListener listener;

    BookmarkDialogHandler(BookmarkDialogClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // A what of 0 calls drawCurrent(false). A what of 3 shows a fragment message built from
        // two string resources. Any other code is ignored.
        if (msg.what == 0) {
            this.listener.hover.activity.drawCurrent(false);
        } else if (msg.what == 3) {
            this.listener.hover.activity.showFragmentMessage(this.listener.hover.activity.getString(R.string.ga), this.listener.hover.activity.getString(R.string.gm));
        }
    }
}
