/*
 * Load callback for the splash screen that marks loading as done and calls complete. It ignores
 * the loaded flag, and it prints exceptions and swallows them.
 */
package com.talviria.reader;

import com.talviria.reader.helper.listeners.LoadListener;

class SplashLoadListener implements LoadListener {
    final SplashActivity activity;

    SplashLoadListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    public void onLoaded(boolean loaded) {
        try {
            activity.mLoadComplete = true;
            activity.complete();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
