/*
 * Handles OPDS stage messages for DownloadActivity. Message 2000 starts post-processing of the
 * loaded feed, or sends 2100 to forwardHandler if mOpdsData is null. 2101 and 2201 show fixed
 * messages. Every other code is re-sent to forwardHandler as an empty message, so its obj is
 * dropped.
 */
package com.talviria.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talviria.reader.helper.Log;

final class OpdsMessageHandler extends Handler {
    final DownloadActivity activity;
    final Handler forwardHandler;

    OpdsMessageHandler(final DownloadActivity activity, final Handler forwardHandler) {
        super();
        this.activity = activity;
        this.forwardHandler = forwardHandler;
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        // The shared static done listener is rebuilt from the application context on every
        // message, so both message cases below use a current listener.
        Context currentContext = activity.getApplicationContext();
        DownloadActivity.doneListener = activity.initDoneListener(currentContext);
        switch (msg.what) {
            case 2000: {
                if (activity.mOpdsData != null) {
                    activity.opdsPostProcessing(activity.mOpdsData, forwardHandler);
                } else {
                    Log.error(DownloadActivity.tag, "Error! Our OPDS processing ended up giving " +
                            "us a null object! -- Nothing to download!");
                    forwardHandler.sendEmptyMessage(2100);
                }
            }
            break;
            case 2101: {
                activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hL), DownloadActivity.doneListener, false);
            }
            break;
            case 2201: {
                activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hM), DownloadActivity.doneListener, false);
            }
            break;
            default: {
                forwardHandler.sendEmptyMessage(msg.what);
            }
            break;
        }
    }
}
