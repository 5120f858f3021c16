package com.talviria.reader;

/**
 * Hides EULA view.
 */
class HideEulaRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     */
    HideEulaRunnable(FragmentAlertActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs hide.
     */
    @Override
    public void run() {
        // Passed null because this path has no triggering view.
        this.activity.hideEulaView(null);
    }
}
