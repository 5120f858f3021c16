/*
 * Copies a toggle on the general settings screen into the screensaverLock setting and saves it at
 * once, unless the screen's mLoading flag is set.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class GeneralBooleanToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralBooleanToggleListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            // Both branches store exactly isChecked, so checked gives true and unchecked gives
            // false.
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
