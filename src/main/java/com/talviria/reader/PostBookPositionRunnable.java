/*
 * Sends the reader's current position for one book to the cloud service. It builds a FLUSH-state
 * position packet from the values captured at construction and the device model. Results are
 * delivered as messages to the activity's positionPostResultHandler.
 */
package com.talviria.reader;

import android.os.Messenger;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.booksync.BookPositionPacket;

class PostBookPositionRunnable implements Runnable {
    final BookActivity activity;
    final String bookId;
    final String bookLocation;
    final String bookUuid;
    final double progressPosition;

    /**
     * The argument order is book id, uuid, progress, location, which differs from the field
     * declaration order, so callers must pass the uuid second and the progress value fourth.
     */
    PostBookPositionRunnable(BookActivity activity, String str, String str2, double d, String str3) {
        this.activity = activity;
        this.bookId = str;
        this.bookUuid = str2;
        this.progressPosition = d;
        this.bookLocation = str3;
    }

    public void run() {
        BookPositionPacket pkt = new BookPositionPacket(this.bookId, -1.0d, this.bookUuid, this.progressPosition, BookPositionPacket.UpdateState.FLUSH, 1, BookActivity.DEVICE_MODEL, this.bookLocation, "");
        // The position location comes from the book's last CFI as read when the task runs, not
        // when it was constructed. It is applied separately from the location passed into the
        // packet constructor.
        pkt.setPositionLocation(this.activity.mBook.getLastCfi());
        RentedexCloudTools.postPageUpdate(pkt, new Messenger(this.activity.positionPostResultHandler), this.activity.mContext);
    }
}
