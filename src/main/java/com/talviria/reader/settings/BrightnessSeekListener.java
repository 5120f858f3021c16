/*
 * Saves the brightness only when a drag on the seek bar ends, not on each progress step, and then
 * redraws the preview of the general settings screen.
 */
package com.talviria.reader.settings;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EPUBSettingsGeneralActivity activity;

    BrightnessSeekListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Does nothing while the activity's mLoading flag is set, so changes made in that
            // phase are neither marked dirty nor saved.
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            this.activity.saveBrightness();
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
