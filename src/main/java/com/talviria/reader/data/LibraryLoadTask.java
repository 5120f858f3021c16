package com.talviria.reader.data;

import android.os.Handler;

/**
 * Runnable that runs the library's synchronous book download.
 */
class LibraryLoadTask implements Runnable {

    /**
     * The library instance.
     */
    final Library library;
    /**
     * The first argument to pass on to the library.
     */
    final String firstArg;
    /**
     * The second argument to pass on to the library.
     */
    final String secondArg;
    /**
     * The third argument to pass on to the library.
     */
    final String thirdArg;
    /**
     * The handler to pass on to the library.
     */
    final Handler handler;

    /**
     * Runnable that runs the library's synchronous book download.
     *
     * @param library the library the download happens in
     * @param firstArg first argument
     * @param secondArg second argument
     * @param handler handler to pass on
     * @param thirdArg third argument
     */
    LibraryLoadTask(final Library library, final String firstArg, final String secondArg,
            final Handler handler, final String thirdArg) {
        this.library = library;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.handler = handler;
        this.thirdArg = thirdArg;
    }

    /**
     * Run the task.
     */
    public synchronized void run() {
        // Blocks the executing thread until the library finishes the download.
        library.downloadBookSync(firstArg, secondArg, handler, thirdArg);
    }
}
