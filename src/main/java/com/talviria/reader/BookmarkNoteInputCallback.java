/*
 * Takes the result of the bookmark note input: the first confirmed value becomes the bookmark's
 * notes, and the bookmark is saved through BookmarkEditor using the save flag and result handler.
 */
package com.talviria.reader;

import android.os.Handler;

import com.talviria.reader.data.Bookmark;
import com.talviria.reader.helper.BookmarkEditor;

class BookmarkNoteInputCallback implements SherlockFragmentAlertActivity.BookmarkEditCallback {
    final SherlockFragmentAlertActivity activity;
    final Bookmark bookmark;
    final boolean saveBookmark;
    final Handler handler;

    BookmarkNoteInputCallback(SherlockFragmentAlertActivity alertActivity, Bookmark editedBookmark, boolean save, Handler resultHandler) {
        activity = alertActivity;
        bookmark = editedBookmark;
        saveBookmark = save;
        handler = resultHandler;
    }

    public void onConfirmed(Object values[]) {
        // A null or empty value array counts as a cancel, so the handler gets message 1 and the
        // bookmark is left as it was.
        if (values == null || values.length <= 0) {
            onCancelled();
        } else {
            // Only the first element is used; a non-String value here throws a ClassCastException.
            bookmark.notes = (String) values[0];
            BookmarkEditor.saveBookmark(bookmark, saveBookmark, handler);
        }
    }

    public void onCancelled() {
        handler.sendEmptyMessage(1);
    }
}
