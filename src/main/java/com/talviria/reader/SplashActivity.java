package com.talviria.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.talviria.reader.data.Library;
import com.talviria.reader.helper.Log;

import java.util.Timer;

/**
 * Launcher screen: shown until the library has loaded and a minimum time has passed, then opens
 * the home screen.
 */
public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    /** Minimum time the splash stays up, in milliseconds. */
    private static final long SPLASH_TIME_MS = 1500;

    boolean mLoadComplete = false;
    boolean mWaitComplete = false;
    Handler mWaitHandler;

    private Timer mTimer;
    private boolean mFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "onCreate");
        // The progress-wheel layout.
        setContentView(R.layout.an);

        // Created on the UI thread, so complete() always runs there.
        mWaitHandler = new SplashWaitHandler(this);

        Library library = App.getLibrary();
        if (library.isLoaded()) {
            // The load listeners have already been called and cleared.
            mLoadComplete = true;
        } else {
            library.addLoadListener(new SplashLoadListener(this));
        }

        mTimer = new Timer();
        // The timer fires on its own thread, not the UI thread.
        mTimer.schedule(new SplashWaitTimerTask(this), SPLASH_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            // Cancelling keeps a pending wait from firing after the screen is gone.
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Opens the next screen once the library has loaded and the wait is over.
     */
    void complete() {
        Log.debug(TAG, "complete load=" + mLoadComplete + " wait=" + mWaitComplete);
        // Both the wait and the load can call this; mFinished makes sure the next screen is opened
        // only once.
        if (!mLoadComplete || !mWaitComplete || mFinished) {
            return;
        }
        mFinished = true;

        // With no activated account GetBooks may be forced; it finishes this activity itself.
        if (!NextActivitySelector.startNextIfNoBooks(this, this)) {
            NextActivitySelector.openHomeActivity(this);
            finish();
        }
    }
}
