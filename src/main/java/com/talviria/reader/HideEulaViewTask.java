/*
 * Runnable that hides the alert activity's Eula view, passing null as the argument.
 */
package com.talviria.reader;

class HideEulaViewTask implements Runnable {
    final SherlockFragmentAlertActivity activity;

    HideEulaViewTask(SherlockFragmentAlertActivity alertActivity) {
        activity = alertActivity;
    }

    public void run() {
        activity.hideEulaView(null);
    }
}
