/*
 * Grows the font size by two per click and redraws the preview without saving, only marking the
 * settings dirty; starting from 0, three clicks give 6.
 */
package com.talviria.reader.settings;

import android.view.View;

class GeneralIncreaseClickListener implements View.OnClickListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralIncreaseClickListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            BaseSettingsActivity.mBookSettings.fontSize += 2;
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
