/*
 * Loads the OPDS feed at url into the activity's mOpdsData. When the result is non-null it sends
 * message 2000 to the handler; a null result sends nothing from here, though loadFeed also
 * receives the handler.
 */
package com.talviria.reader;

import android.os.Handler;

import com.talviria.reader.data.OPDSData;

final class OpdsFetchRunnable implements Runnable {
    private final DownloadActivity activity;
    private final String url;
    private final Handler handler;

    OpdsFetchRunnable(final DownloadActivity activity, final String url, final Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        activity.mOpdsData = OPDSData.loadFeed(url, handler);
        if (activity.mOpdsData != null) {
            handler.sendEmptyMessage(2000);
        }
    }
}
