package com.talviria.reader;

/**
 * Hides a floating list if displayed.
 */
class HideFloatingListRunnable implements Runnable {

    /** Parent activity. */
    final FragmentAlertActivity activity;

    /**
     * Creates new runnable.
     * @param activity Parent activity.
     */
    HideFloatingListRunnable(FragmentAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The list is hidden before the flag is cleared, so the flag stays true until the hide
        // call returns.
        this.activity.hideFloatingFragmentList();
        this.activity.mIsFloatingListShowing = false;
    }
}
