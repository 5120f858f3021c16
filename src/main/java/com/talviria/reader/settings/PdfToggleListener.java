/*
 * Sets nightMode from a toggle on the PDF settings screen and marks the settings dirty. It neither
 * saves nor redraws anything, and it is ignored while mLoading is set.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class PdfToggleListener implements CompoundButton.OnCheckedChangeListener {
    final PDFSettingsActivity activity;

    PdfToggleListener(PDFSettingsActivity activity) {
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
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
