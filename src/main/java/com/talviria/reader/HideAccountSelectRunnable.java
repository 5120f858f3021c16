package com.talviria.reader;

/**
 * Closes account select dialog.
 */
class HideAccountSelectRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     */
    HideAccountSelectRunnable(FragmentAlertActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs hide.
     */
    @Override
    public void run() {
        // Passed null because this path has no triggering view.
        this.activity.hideAccountSelectView(null);
    }
}
