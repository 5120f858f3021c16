package com.talviria.reader;

/**
 * Restarts the download.
 */
class RestartDownloadRunnable implements Runnable {

    /** Parent activity. */
    final DownloadActivity activity;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     */
    RestartDownloadRunnable(DownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * Restarts download.
     */
    @Override
    public void run() {
        // Wraps the restart so it can be posted or delayed as a plain Runnable.
        this.activity.reStartDownload();
    }
}
