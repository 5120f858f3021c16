/*
 * Done-click handler for the Adobe account screen that closes the activity whatever page the web
 * view shows; exceptions are printed and not rethrown.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.helper.Log;

class AdobeDoneClickListener implements android.view.View.OnClickListener {
    final AdobeAccountActivity activity;

    AdobeDoneClickListener(AdobeAccountActivity accountActivity) {
        activity = accountActivity;
    }

    public void onClick(View view) {
        try {
            Log.debug(AdobeAccountActivity.tag, "mDoneListener onClick");
            activity.finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
