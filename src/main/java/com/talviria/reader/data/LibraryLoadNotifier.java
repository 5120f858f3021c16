package com.talviria.reader.data;

import com.talviria.reader.helper.listeners.LoadListener;

/**
 * Runnable to load the library and then notify the listeners.
 */
class LibraryLoadNotifier implements Runnable {

    /**
     * The library in question.
     */
    final Library library;

    /**
     * Create a new runnable to load the library and notify the listeners.
     * @param library the library
     */
    LibraryLoadNotifier(final Library library) {
        this.library = library;
    }

    /**
     * Run the task.
     */
    public void run() {
        // Locking the library keeps listeners registered during the load from being cleared
        // unnotified.
        synchronized (this.library) {
            this.library.loadLibrary();
            for (LoadListener cl : library.loadListeners) {
                // Every waiting listener gets the same loaded flag, then the list is emptied so
                // each is called only once.
                cl.onLoaded(library.libraryLoaded);
            }
            this.library.loadListeners.clear();
        }
    }
}
