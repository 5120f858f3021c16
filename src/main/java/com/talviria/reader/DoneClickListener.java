package com.talviria.reader;

import android.view.View;

import com.talviria.reader.helper.Log;

/**
 * Handles download finish click.
 */
class DoneClickListener implements View.OnClickListener {

    /** Parent activity. */
    final DownloadActivity activity;

    /** Context. */
    final android.content.Context context;

    /**
     * Creates new listener.
     * @param activity Parent activity.
     * @param context Context.
     */
    DoneClickListener(DownloadActivity activity, android.content.Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Handles when done click.
     */
    @Override
    public void onClick(View view) {
        try {
            // Any exception from logging or navigation is caught below and only printed, so a
            // failed click leaves the activity where it is instead of crashing.
            Log.debug(DownloadActivity.tag, "doneListener onClick");
            // Cleared before navigating so the processing flag is already false whichever
            // destination is chosen.
            this.activity.mIsProcessing = false;

            // When mOpenImmediately is set the home screen opens instead of the library.
            if (activity.mOpenImmediately) {
                NextActivitySelector.openHomeActivity(context);
            } else {
                activity._Go_To_LibraryActivity(context);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
