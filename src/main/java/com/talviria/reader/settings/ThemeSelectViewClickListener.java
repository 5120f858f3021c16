package com.talviria.reader.settings;

import android.view.View;

/**
 * Opens the theme selection view from the format screen.
 */
class ThemeSelectViewClickListener implements View.OnClickListener {
    final EPUBSettingsFormatActivity activity;

    ThemeSelectViewClickListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Exceptions are only logged, so a failure leaves the screen unchanged.
            this.activity.showThemeSelectView();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
