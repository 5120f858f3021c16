/*
 * Click listener that runs DownloadActivity.executeReadNowClick with the Context given at
 * construction. Any exception is printed and swallowed, so a failed open does not propagate from
 * the click.
 */
package com.talviria.reader;

import android.content.Context;
import android.view.View;

final class ReadNowClickListener implements View.OnClickListener {
    private final DownloadActivity activity;
    private final Context context;

    ReadNowClickListener(final DownloadActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.executeReadNowClick(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
