/*
 * Maps a toggle on the format screen onto the book's align setting, then saves and restyles at
 * once so the preview shows the new alignment.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

import com.talviria.reader.data.Document;

class FormatFlagToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsFormatActivity activity;

    FormatFlagToggleListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            // Ignored while mLoading is set.
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            // Checked stores align 0 and unchecked stores 1; no other value is produced here.
            BaseSettingsActivity.mBookSettings.align = isChecked ? 0
                    : 1;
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
