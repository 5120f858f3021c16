/*
 * Watches the title bar segmented control on the general settings screen. When segment 1 is
 * checked, it switches the EPUB settings screen to tab 1 and resets the control to segment 0. That
 * segment therefore works as a link to the tab and stores no setting.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class TitleBarToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    TitleBarToggleListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            // check, if title bar mode was changed
            if (this.activity.mTitleBar.getSegmentedBar().getCheckedId() == 1) {
                // select tab
                EPUBSettingsActivity.selectTab(1);
                // reset state
                this.activity.mTitleBar.getSegmentedBar().checkById(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
