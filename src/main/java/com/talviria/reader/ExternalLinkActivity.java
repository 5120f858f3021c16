package com.talviria.reader;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.talviria.reader.fragment.VideoViewFragment;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.VideoHelper;

/**
 * In-app browser for a link followed from a book (the Intent's data URI). Video links (YouTube
 * pages, video downloads) play in the video player on top of the page; audio goes to another app.
 */
public class ExternalLinkActivity extends SherlockFragmentActivity
{
    private static final String TAG = "ExternalLinkActivity";

    /** Results of the YouTube lookup arrive on a background thread and are posted here. */
    Handler handler;
    /** Shown while a video is being prepared. */
    View mProgress;
    VideoViewFragment mVideoFragment;
    /** Covers the page while a video is shown. */
    View mVideoBackground;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; a window feature cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.external_link);
        // The indicator starts hidden until startWebProgress is called.
        setSupportProgressBarIndeterminateVisibility(false);

        handler = new Handler();
        mProgress = findViewById(R.id.external_video_progress);
        mVideoBackground = findViewById(R.id.external_video_background);
        findViewById(R.id.external_close).setOnClickListener(new CloseButtonClickListener(this));
        findViewById(R.id.external_video_close).setOnClickListener(new CloseVideoClickListener(this));

        FragmentManager fm = getSupportFragmentManager();
        mVideoFragment = (VideoViewFragment) fm.findFragmentById(R.id.external_video);
        // After re-creation the fragment manager restores the player, so a new one is added only
        // the first time.
        if (mVideoFragment == null)
        {
            mVideoFragment = new VideoViewFragment();
            // Added hidden; startPlayingVideo shows it.
            fm.beginTransaction().add(R.id.external_video, mVideoFragment).hide(mVideoFragment).commit();
        }

        mWebView = (WebView) findViewById(R.id.external_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ExternalLinkWebViewClient(this));
        mWebView.setDownloadListener(new ExternalDownloadListener(this));

        String url = getIntent().getDataString();
        Log.debug(TAG, "[onCreate] url '" + url + "'");
        // With no data URI nothing is loaded and the page stays blank.
        if (url != null)
        {
            // Any URL containing "youtube" goes to the stream lookup, and the page itself is not
            // loaded.
            if (url.contains("youtube"))
                handleYoutubeLinks(url);
            else
                mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The player's view exists once the fragments have been started with the activity.
        mVideoFragment.setVideoPreparedListener(new VideoPreparedListener(this));
    }

    void startWebProgress()
    {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    void stopWebProgress()
    {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /** Looks up the stream of a YouTube page; the answer comes back through VideoInfoCallbackImpl. */
    void handleYoutubeLinks(String url)
    {
        mVideoBackground.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        VideoHelper.requestVideoInfo(url, new VideoInfoCallbackImpl(this));
    }

    void startPlayingVideo(String url)
    {
        Log.debug(TAG, "[startPlayingVideo] '" + url + "'");
        mVideoBackground.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(mVideoFragment);
        ft.commit();
        mVideoFragment.setVideoUri(url);
    }

    void failedToPlayVideo()
    {
        // The player is closed first, so the toast shows over the page.
        closeRunningVideo();
        Toast.makeText(this, R.string.external_video_failed, Toast.LENGTH_LONG).show();
    }

    /** Hides the player and the background behind it; the player pauses when the screen goes. */
    void closeRunningVideo()
    {
        mProgress.setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mVideoFragment);
        // Allows closing after the activity state has been saved, for example from a late
        // callback; the hidden state may then not survive a restore.
        ft.commitAllowingStateLoss();
        mVideoBackground.setVisibility(View.GONE);
    }
}
