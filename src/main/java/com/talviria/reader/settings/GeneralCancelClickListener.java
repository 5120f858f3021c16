/*
 * Cancel button of the general settings screen. It only calls close(false), so discarding changes
 * is left to that method, and any exception is just printed.
 */
package com.talviria.reader.settings;

import android.view.View;

class GeneralCancelClickListener implements View.OnClickListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralCancelClickListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.close(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
