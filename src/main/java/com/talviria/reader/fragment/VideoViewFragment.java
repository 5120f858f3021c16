/*
 * Hosts a VideoView with a MediaController. It plays a URI handed in after the view is created,
 * and pauses and resumes playback with the fragment lifecycle.
 */
package com.talviria.reader.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talviria.reader.R;

public class VideoViewFragment extends Fragment {

    private static final String TAG = "VideoViewFragment";
    private VideoView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bj, container, false);
        
        mVideoView = (VideoView) view.findViewById(R.id.fv);

        mVideoView.setMediaController(new MediaController(getActivity()));
        mVideoView.requestFocus();
        return view;
    }
    
    /**
     * Starts playback of the given URI once the view exists.
     */
    public void setVideoUri(String videoUri) {
    	// Calls made before onCreateView are dropped rather than queued, because the URI is not
    	// stored.
    	if (mVideoView != null) {
	        Uri uri = Uri.parse(videoUri);
	        mVideoView.setVideoURI(uri);
	        mVideoView.start();
    	}
    }
    
    public void setVideoPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // There is no null check here, so this must be called after onCreateView.
        mVideoView.setOnPreparedListener(listener);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume also assume the view was created.
        mVideoView.pause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mVideoView.resume();
    }
    
}
