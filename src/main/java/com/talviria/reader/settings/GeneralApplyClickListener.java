/*
 * Apply button of the general settings screen. It only calls close(true), leaving saving and
 * restyling to that method, and just prints any exception.
 */
package com.talviria.reader.settings;

import android.view.View;

class GeneralApplyClickListener implements View.OnClickListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralApplyClickListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.close(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
