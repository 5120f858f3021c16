package com.talviria.reader;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.DownloadListener;

import com.talviria.reader.helper.Log;

/**
 * Handles video and other downloads.
 */
class ExternalDownloadListener implements DownloadListener {

    /** Parent activity. */
    final ExternalLinkActivity activity;

    ExternalDownloadListener(ExternalLinkActivity activity) {
        this.activity = activity;
    }
    
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.debug("ExternalLinkActivity", "[DOWNLOADING...] MIME TYPE: " + mimetype + " CONTENT DISPOSITION: " + contentDisposition);
        
        // A null mimetype would throw here; the audio and video checks use prefixes, so any
        // subtype matches.
        if (mimetype.startsWith("audio/")) {
            // Sound file like MP3, WAV, AAC
            Uri uri = Uri.parse(url);
            // Audio is passed to any external app that can view the uri with its mime type.
            Intent play = new Intent(Intent.ACTION_VIEW);
            play.setDataAndType(uri, mimetype);
            this.activity.startActivity(play);
        } else if (mimetype.startsWith("video/")) {
            // Video files: play in the activity's video player
            this.activity.startPlayingVideo(url);
        } else {
            // Close player if we no longer have media content to play.
            FragmentManager fm = this.activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any non-media download hides the video fragment and its background, and nothing is
            // downloaded.
            ft.hide(this.activity.mVideoFragment);
            this.activity.mVideoBackground.setVisibility(View.GONE);
            ft.commit();
        }
    }
}
