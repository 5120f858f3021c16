/*
 * Receives the colour chosen in the colour picker for one view of the format screen. It applies
 * the colour to that view, drops any selected theme, saves the settings, and restyles the document
 * before redrawing the preview.
 */
package com.talviria.reader.settings;

import android.view.View;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Document;
import com.talviria.reader.ui.ColorPickerDialog;

class ColorChangedListener implements ColorPickerDialog.OnColorChangedListener {
    final ColorPickerClickListener owner;
    final View view;

    ColorChangedListener(ColorPickerClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onColorChanged(int color) {
        try {
            this.owner.activity.setColorForView(this.view, color);
            BaseSettingsActivity.mBookSettings.theme = -1; // remove theme
            // The theme label is set to the fallback constant so it no longer names the theme that
            // was just dropped.
            this.owner.activity.mColorTheme.setText(BookSettings.DEFAULT_FONT_FALLBACK);
            BaseSettingsActivity.mBookSettings.saveSettings();
            Document.applyStyles();
            this.owner.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
