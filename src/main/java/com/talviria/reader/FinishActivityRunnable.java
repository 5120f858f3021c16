/*
 * Runnable that finishes the given BookActivity when run, so closing can be posted to a handler or
 * thread.
 */
package com.talviria.reader;

final class FinishActivityRunnable implements Runnable {
    private final BookActivity activity;

    FinishActivityRunnable(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
