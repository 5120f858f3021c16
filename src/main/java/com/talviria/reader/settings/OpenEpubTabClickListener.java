/*
 * Leaves the theme settings screen for the EPUB settings screen. It passes tab_selection 1 so that
 * screen can open on a given tab, then finishes the theme screen.
 */
package com.talviria.reader.settings;

import android.content.Intent;
import android.view.View;

class OpenEpubTabClickListener implements View.OnClickListener {
    final ThemeSettingsActivity activity;

    OpenEpubTabClickListener(ThemeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // open EPUB settings
            Intent i = new Intent(this.activity,
                    EPUBSettingsActivity.class);
            // put selected tab information into intent
            i.putExtra("tab_selection", 1);
            this.activity.startActivity(i);
            // finish is called after startActivity, so the theme screen leaves the back stack and
            // pressing back does not return to it.
            this.activity.finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
