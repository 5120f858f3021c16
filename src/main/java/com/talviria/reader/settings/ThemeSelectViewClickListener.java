package com.talviria.reader.settings;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.R;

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
            // The arrow opens the theme screen, which returns to this tab; the name opens the list in place.
            if (v.getId() == R.id.bX)
                this.activity.startActivity(new Intent(this.activity, ThemeSettingsActivity.class));
            else
                this.activity.showThemeSelectView();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
