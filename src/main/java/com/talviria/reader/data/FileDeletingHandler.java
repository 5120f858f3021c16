package com.talviria.reader.data;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.helper.listeners.ChangeListener;

import java.io.File;

/**
 * Handler that notifies a change listener and then deletes a file.
 */
class FileDeletingHandler extends Handler {

    /**
     * The owning library.
     */
    final Library library;
    /**
     * The listener to call.
     */
    final ChangeListener listener;
    /**
     * The file to delete.
     */
    final File file;

    /**
     * Create a new file deleting handler.
     *
     * @param library the library
     * @param listener the listener to notify
     * @param file the file to delete
     */
    FileDeletingHandler(final Library library, final ChangeListener listener, final File file) {
        this.library = library;
        this.listener = listener;
        this.file = file;
    }

    /**
     * Handle the message.
     *
     * @param msg the message
     */
    @Override
    public void handleMessage(Message msg) {
        // The listener is told first, so it runs while the file still exists; the delete result is
        // ignored.
        this.listener.onContentChanged(null);
        this.file.delete();
    }
}
