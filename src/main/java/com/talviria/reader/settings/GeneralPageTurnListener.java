/*
 * Stores the checked index of mPageTurnBar as the pageTurn setting when an option of the general
 * settings screen's page turn control is checked. It neither saves nor redraws.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class GeneralPageTurnListener implements CompoundButton.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralPageTurnListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        try {
            if (this.activity.mLoading)
                return;
            // Unchecking does nothing, and a negative index from getCheckedIndex is skipped, so
            // pageTurn only takes values of 0 or more.
            if (isChecked) {
                BaseSettingsActivity.mDirty = true;
                int pageTurnAnimation = this.activity.mPageTurnBar.getCheckedIndex();
                if (pageTurnAnimation >= 0)
                    BaseSettingsActivity.mBookSettings.pageTurn = pageTurnAnimation;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
