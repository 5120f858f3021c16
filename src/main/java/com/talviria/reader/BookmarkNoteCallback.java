package com.talviria.reader;

import android.os.Handler;

import com.talviria.reader.data.Bookmark;
import com.talviria.reader.helper.BookmarkEditor;

/**
 * Passes save decision onto bookmark processing.
 */
class BookmarkNoteCallback implements FragmentAlertActivity.BookmarkEditCallback {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Bookmark to store. */
    final Bookmark bookmark;
    /** Flag passed to the bookmark editor. */
    final boolean flag;
    /** Message handler for sending messages. */
    final Handler handler;

    /**
     * Creates new callback.
     * @param activity Parent activity.
     * @param bookmark Bookmark to store.
     * @param flag Flag passed to the bookmark editor.
     * @param handler Message handler for sending messages.
     */
    BookmarkNoteCallback(FragmentAlertActivity activity, Bookmark bookmark, boolean flag, Handler handler) {
        this.activity = activity;
        this.bookmark = bookmark;
        this.flag = flag;
        this.handler = handler;
    }

    /**
     * Decides whether to store, then passes along.
     * @param vals Text strings to store.
     */
    @Override
    public void onConfirm(Object[] vals) {
        // A null or empty array is treated as cancel; only the first value is used as the note.
        if (vals != null && vals.length > 0) {
            // Throws ClassCastException if the first value is not a String.
            bookmark.notes = (String) vals[0];
            BookmarkEditor.saveBookmark(bookmark, flag, handler);
        } else {
            this.onCancel();
        }
    }

    /**
     * Sends message 1 to the handler.
     */
    @Override
    public void onCancel() {
        // Message 1 goes to the same handler the editor receives, so it must treat 1 as cancel.
        handler.sendEmptyMessage(1);
    }
}
