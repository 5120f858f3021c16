package com.talviria.reader;

import android.view.View;

/**
 * Click handler that stops the video and closes the activity.
 */
class CloseButtonClickListener implements View.OnClickListener {

    /** Parent activity. */
    final ExternalLinkActivity activity;

    /**
     * Creates new click handler.
     * @param activity Parent activity.
     */
    CloseButtonClickListener(ExternalLinkActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops playback and closes.
     */
    public void onClick(View view) {
        // Same action as CloseVideoClickListener: stop the video first, then close the activity.
        this.activity.closeRunningVideo();
        this.activity.finish();
    }
}
