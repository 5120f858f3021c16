/*
 * Runnable that hides the alert activity's account select view, passing null as the argument.
 */
package com.talviria.reader;

class HideAccountSelectViewTask implements Runnable {
    final SherlockFragmentAlertActivity activity;

    HideAccountSelectViewTask(SherlockFragmentAlertActivity alertActivity) {
        activity = alertActivity;
    }

    public void run() {
        activity.hideAccountSelectView(null);
    }
}
