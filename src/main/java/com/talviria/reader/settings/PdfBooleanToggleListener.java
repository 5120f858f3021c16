/*
 * Copies a toggle on the PDF settings screen into screensaverLock and saves it straight away;
 * changes made while the screen's mLoading flag is set are ignored.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class PdfBooleanToggleListener implements CompoundButton.OnCheckedChangeListener {
    final PDFSettingsActivity activity;

    PdfBooleanToggleListener(PDFSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            // Both branches store isChecked, so checked gives true and unchecked gives false.
            if (isChecked)
                BaseSettingsActivity.mBookSettings.screensaverLock = true;
            else
                BaseSettingsActivity.mBookSettings.screensaverLock = false;
            BaseSettingsActivity.mBookSettings.saveSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
