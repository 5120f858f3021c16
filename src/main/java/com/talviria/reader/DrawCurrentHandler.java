/*
 * Handler that redraws the current page with drawCurrent(false) for every message, ignoring its
 * what and obj.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

final class DrawCurrentHandler extends Handler {
    final BookActivity activity;

    DrawCurrentHandler(final BookActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.drawCurrent(false);
    }
}
