/*
 * Handler that, on any message, marks the splash wait as finished and calls complete. Together
 * with the load listener, this means complete runs once after each of the two events.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

class SplashWaitHandler extends Handler {
    final SplashActivity activity;

    SplashWaitHandler(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    public void handleMessage(Message message) {
        try {
            activity.mWaitComplete = true;
            activity.complete();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
