/*
 * Locks or unlocks screen orientation from a toggle on the general settings screen. Checked stores
 * the orientation OrientationHelper reports for the activity, and unchecked stores -1. The
 * activity requests that orientation right away, and the setting is then saved.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.helper.OrientationHelper;

class GeneralOrientationListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralOrientationListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            // Android reads the -1 passed to setRequestedOrientation below as an unspecified
            // orientation, which releases the lock.
            if (isChecked)
                    BaseSettingsActivity.mBookSettings.orientationSetting = OrientationHelper.getOrientation(this.activity);
            else
                    BaseSettingsActivity.mBookSettings.orientationSetting = -1;
            // be sure to change orientation directly
            this.activity.setRequestedOrientation(BookSettings.getInstance().orientationSetting);
            BaseSettingsActivity.mBookSettings.saveSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
