package com.talviria.reader;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Handles video prepared event.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    /** Parent activity. */
    final ExternalLinkActivity activity;

    VideoPreparedListener(ExternalLinkActivity activity) {
        this.activity = activity;
    }

    /**
     * Fired when the video is ready for playback.
     * @param mp The MediaPlayer that is ready for playback.
     */
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading indicator once the player is ready; playback is not started here.
        this.activity.mProgress.setVisibility(View.GONE);
    }
}
