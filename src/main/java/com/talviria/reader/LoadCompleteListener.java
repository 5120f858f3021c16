package com.talviria.reader;

import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.LoadListener;

/**
 * Handles load complete callback.
 */
class LoadCompleteListener implements LoadListener {

    /** Parent activity. */
    final DownloadActivity activity;

    /**
     * Creates new listener.
     * @param activity Parent activity.
     */
    LoadCompleteListener(DownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * On load handler.
     */
    @Override
    public void onLoaded(boolean success) {
        try {
            Log.debug(DownloadActivity.tag, "mLoadListener onLoad");
            // Unregisters first so this one-shot listener is not called again by a later library
            // load.
            App.getLibrary().removeLoadListener(this);
            // Runs whatever the success flag says; the success argument is never checked.
            this.activity.downloadAndComplete();
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
