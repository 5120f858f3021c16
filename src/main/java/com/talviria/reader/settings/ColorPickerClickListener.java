/*
 * Opens a colour picker dialog when a colour view on the format screen is clicked, starting from
 * the colour that view currently holds.
 */
package com.talviria.reader.settings;

import android.view.View;

import com.talviria.reader.ui.ColorPickerDialog;

class ColorPickerClickListener implements View.OnClickListener {
    final EPUBSettingsFormatActivity activity;

    ColorPickerClickListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // The clicked view goes to the result listener, so the chosen colour is written back
            // to that same view.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    this.activity, new ColorChangedListener(this, v), this.activity.getColorForView(v));
            colorPickerDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
