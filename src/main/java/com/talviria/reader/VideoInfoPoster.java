package com.talviria.reader;

/**
 * Displays passed-in result on proper view.
 */
class VideoInfoPoster implements Runnable {

    /** Parent callback. */
    final VideoInfoCallbackImpl callback;
    /** Result object. */
    final Object info;

    /**
     * Creates new poster.
     * @param callback Parent callback.
     * @param info Result object.
     */
    VideoInfoPoster(VideoInfoCallbackImpl callback, Object info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        // Only a String counts as a playable url; any other object, including null, is treated as
        // a failure.
        if (info instanceof String) {
            callback.activity.startPlayingVideo((String)info);
        } else {
            callback.activity.failedToPlayVideo();
        }
    }
}
