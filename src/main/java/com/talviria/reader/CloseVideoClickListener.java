package com.talviria.reader;

import android.view.View;

/**
 * Click handler that stops the video and closes the activity.
 */
class CloseVideoClickListener implements View.OnClickListener {

    /** Parent activity. */
    final ExternalLinkActivity activity;

    /**
     * Creates new click handler.
     * @param activity Parent activity.
     */
    CloseVideoClickListener(ExternalLinkActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops playback and closes.
     */
    public void onClick(View view) {
        // Playback is stopped before finish so the video does not keep running while the activity
        // closes.
        this.activity.closeRunningVideo();
        this.activity.finish();
    }
}
