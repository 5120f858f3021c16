/*
 * Posts a book's reading position to the cloud service and has the result delivered through a
 * Messenger to the activity's positionPostResultHandler. The packet carries the captured book id,
 * progress, location, percent and source id, marked as new data and tagged with the device model.
 */
package com.talviria.reader;

import android.os.Messenger;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.booksync.BookPositionPacket;

class BookPositionPostTask implements Runnable {
    final BookActivity activity;
    final String bookId;
    final double progress;
    final String location;
    final double percent;
    final String sourceId;

    BookPositionPostTask(BookActivity bookActivity, String id, double bookProgress, String bookLocation, double bookPercent, String source) {
        activity = bookActivity;
        bookId = id;
        progress = bookProgress;
        location = bookLocation;
        percent = bookPercent;
        sourceId = source;
    }

    public void run() {
        BookPositionPacket bookpositionpacket = new BookPositionPacket(bookId, progress, location, percent, BookPositionPacket.UpdateState.NEW_DATA, 1, BookActivity.DEVICE_MODEL, sourceId, "");
        // Taken from the book's last CFI when the task runs, not when the task was created.
        bookpositionpacket.setPositionLocation(activity.mBook.getLastCfi());
        RentedexCloudTools.postPageUpdate(bookpositionpacket, new Messenger(activity.positionPostResultHandler), activity.mContext);
    }
}
