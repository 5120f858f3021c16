/*
 * Handles a tap on a theme entry in the theme list. It marks that entry as the only checked one
 * and copies the theme's four colours into the book settings. It then saves them and restyles the
 * document and preview.
 */
package com.talviria.reader.settings;

import android.view.View;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Document;

class ThemeSelectClickListener implements View.OnClickListener {
    final ThemeSettingsActivity activity;

    ThemeSelectClickListener(ThemeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // reset all visible theme entry check marks
            for (int i=0; i < this.activity.mInnerLayout.getChildCount(); i++)
                ((ThemeEntry)this.activity.mInnerLayout.getChildAt(i)).setCheckmarkVisible(false);

            // activate selected entry
            ThemeEntry entry = (ThemeEntry) v;
            // Because every check mark in mInnerLayout was cleared first, exactly this entry ends
            // up marked.
            entry.setCheckmarkVisible(true);

            BaseSettingsActivity.mBookSettings.theme = entry.getThemeIndex();
            // The activity's mSelectedTheme is kept equal to the stored theme index.
            this.activity.mSelectedTheme = BaseSettingsActivity.mBookSettings.theme;

            // set colors for selected theme
            int[] mode = BookSettings.COLOR_SCHEMES[entry.getThemeIndex()];
            // A COLOR_SCHEMES row, indexed by the entry's theme index, holds text, background,
            // highlight and link colour in that order.
            BaseSettingsActivity.mBookSettings.textColor = mode[0];
            BaseSettingsActivity.mBookSettings.bkgColor = mode[1];
            BaseSettingsActivity.mBookSettings.highlightColor = mode[2];
            BaseSettingsActivity.mBookSettings.linkColor = mode[3];

            // apply theme
            BaseSettingsActivity.mBookSettings.saveSettings();
            Document.applyStyles();
            this.activity.mPreviewImage.refreshPreview();

            // apply book settings
            BaseSettingsActivity.mBookSettings.loadBackup();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
