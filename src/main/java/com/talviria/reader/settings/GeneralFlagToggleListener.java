/*
 * Sets nightMode from a toggle on the general settings screen and redraws the preview. It does not
 * save the value; it only marks the settings dirty.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class GeneralFlagToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralFlagToggleListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            BaseSettingsActivity.mBookSettings.nightMode = isChecked;
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
