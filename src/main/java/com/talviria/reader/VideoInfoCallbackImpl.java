package com.talviria.reader;

import com.talviria.reader.helper.VideoHelper;

/**
 * Pipes video url from background thread.
 */
class VideoInfoCallbackImpl implements VideoHelper.VideoInfoCallback {

    /** Parent activity. */
    final ExternalLinkActivity activity;

    /**
     * Creates new callback.
     * @param activity Parent activity.
     */
    VideoInfoCallbackImpl(ExternalLinkActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes result to UI thread for processing.
     * @param result Suitable video url or error object.
     */
    @Override
    public void onResult(Object result) {
        // May be called on a background thread, so the result is wrapped and posted to the
        // activity's handler instead of touching views here.
        Runnable r = new VideoInfoPoster(this,result);
        activity.handler.post(r);
    }
}
