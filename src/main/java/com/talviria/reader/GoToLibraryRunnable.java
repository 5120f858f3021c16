/*
 * Clears the download activity's processing flag, then opens the library from that activity.
 */
package com.talviria.reader;

/**
 * Goes to Library.
 */
class GoToLibraryRunnable implements Runnable {

    final DownloadActivity activity;

    GoToLibraryRunnable(DownloadActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // This is the same order the done-click listener uses.
        this.activity.mIsProcessing = false;
        this.activity._Go_To_LibraryActivity(activity);
    }
}
