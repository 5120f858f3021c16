/*
 * Saves the line spacing when a drag on the format screen's seek bar ends, then restyles the
 * document and redraws the preview. Progress during the drag is ignored.
 */
package com.talviria.reader.settings;

import android.widget.SeekBar;

import com.talviria.reader.data.Document;

class LineSpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EPUBSettingsFormatActivity activity;

    LineSpacingSeekListener(EPUBSettingsFormatActivity activity) {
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
            BaseSettingsActivity.mDirty = true;
            // Progress is shifted by one, so the lowest bar position still gives spacing 1:
            // progress 0 stores 1.0 and progress 2 stores 3.0.
            float lineSpacing = (float) (this.activity.mLineSpacing.getProgress() + 1);
            BaseSettingsActivity.mBookSettings.lineSpacing = lineSpacing;
            BaseSettingsActivity.mBookSettings.saveSettings();
            Document.applyStyles();
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
