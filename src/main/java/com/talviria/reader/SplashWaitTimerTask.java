/*
 * Timer task that sends message 0 to the splash wait handler, so the end of the wait is handled on
 * that handler's thread and not on the timer thread.
 */
package com.talviria.reader;

import java.util.TimerTask;

class SplashWaitTimerTask extends TimerTask {
    final SplashActivity activity;

    SplashWaitTimerTask(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    public void run() {
        try {
            activity.mWaitHandler.sendEmptyMessage(0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
