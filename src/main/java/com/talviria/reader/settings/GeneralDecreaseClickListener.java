/*
 * Shrinks the font size by two per click and redraws the preview without saving; the dirty flag
 * records that there is a change to apply.
 */
package com.talviria.reader.settings;

import android.view.View;

class GeneralDecreaseClickListener implements View.OnClickListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralDecreaseClickListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (this.activity.mLoading)
                return;
            // This is the floor of -4: starting from 0, two clicks give -2 and then -4, and a
            // third click returns here.
            if (BaseSettingsActivity.mBookSettings.fontSize <= -4)
                return;
            BaseSettingsActivity.mDirty = true;
            BaseSettingsActivity.mBookSettings.fontSize -= 2;
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
