/*
 * Handles the position service's messages on the thread whose looper was current when it was
 * built. An error token in the data ends handling first. After that, only what 3 with a page
 * result token goes on. A jump dialog appears only while the reader is visible, its document can
 * be accessed, and the pulled page differs from the current one.
 */
package com.talviria.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talviria.reader.booksync.PageResultToken;
import com.talviria.reader.booksync.ErrorToken;
import com.talviria.reader.helper.Log;
import com.zalbelor.rmservices.RMLocation;

/**
 * Replies of the cloud position service. A pulled position (what 3) that is on another page than
 * the reader offers a jump to it; push replies (what 1) and errors are only logged.
 */
final class PositionResultHandler extends Handler {
    final BookActivity activity;

    PositionResultHandler(final BookActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // The class loader is set before any parcelable is read, so the bundle can rebuild the
        // app's token classes when it unparcels them.
        data.setClassLoader(PageResultToken.class.getClassLoader());
        ErrorToken error = data.getParcelable("bfr.bundle_key_error_token");
        if (error != null) {
            Log.warn("BookActivity", "[positionPostResult] " + msg.what + " error " + error.getMessage());
            return;
        }
        if (msg.what != 3) {
            return;
        }
        PageResultToken token = data.getParcelable("bfr.bundle_key_page_result_token");
        if (token == null || !activity.mIsVisible || !activity.canAccessDocument()) {
            return;
        }
        RMLocation current = activity.mDocument.getHost().getCurrentLocation();
        double serverLocation = token.getServerLocation();
        // Pages are compared as truncated integers, so 4.2 and 4.9 count as the same page. The
        // message shows the page 1-based: a server location of 4.9 is shown as page 5.
        if (current != null && (int) current.getPagePosition() != (int) serverLocation) {
            String message = String.format(activity.getString(R.string.reader_synced_position),
                    token.getDeviceName(), (int) serverLocation + 1);
            activity.showFragmentMessage(activity.getString(R.string.reader_synced_title), message,
                    activity.getString(R.string.reader_jump),
                    new PositionClickListener(activity, serverLocation, token.getSaveDate()),
                    activity.getString(R.string.bR), null, true);
        }
    }
}
