/*
 * Click listener that hides the control panel and jumps to the page number taken from progress.
 * The value is truncated toward zero, so a progress of 12.9 opens page 12.
 */
package com.talviria.reader;

import android.view.View;

final class PositionClickListener implements View.OnClickListener {
    final BookActivity activity;
    final double progress;
    final long offset;

    PositionClickListener(final BookActivity activity, final double progress, final long offset) {
        this.activity = activity;
        this.progress = progress;
        this.offset = offset;
    }

    @Override
    public void onClick(View v) {
        activity.mControlPanel.hideControls(true);
        activity.setPage((int) progress);
    }
}
