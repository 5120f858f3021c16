/*
 * Copies a toggle on the general settings screen into showPageNumber and redraws the preview, so
 * the page number appears or disappears. The value is only marked dirty here, not saved.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class GeneralPreviewToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralPreviewToggleListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            BaseSettingsActivity.mBookSettings.showPageNumber = isChecked;
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
