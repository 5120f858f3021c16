/*
 * Switches the user formatting settings on or off from a toggle on the format screen. The choice
 * is saved at once, and the document and preview are restyled.
 */
package com.talviria.reader.settings;

import android.view.View;
import android.widget.CompoundButton;

import com.talviria.reader.data.Document;

class FormatDisableToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsFormatActivity activity;

    FormatDisableToggleListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            // Ignored while mLoading is set, so filling the toggle does not count as a change.
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            // Checked hides mDisableView and unchecked shows it, so the view's visibility always
            // mirrors the userSettingsEnabled value set on the next line.
            this.activity.mDisableView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            BaseSettingsActivity.mBookSettings.userSettingsEnabled = isChecked;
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
