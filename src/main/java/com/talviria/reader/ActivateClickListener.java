/*
 * Click listener that logs the click and then runs DownloadActivity.doAfterActivateAction with the
 * Context given at construction, not one taken from the clicked view.
 */
package com.talviria.reader;

import android.content.Context;
import android.view.View;

import com.talviria.reader.helper.Log;

final class ActivateClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final Context context;

    ActivateClickListener(final DownloadActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Log.debug(DownloadActivity.tag, "activateListener onClick");
        activity.doAfterActivateAction(context);
    }
}
