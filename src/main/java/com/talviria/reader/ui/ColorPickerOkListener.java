/*
 * When clicked, hands the dialog's current color to its listener's onColorChanged and then
 * dismisses the dialog.
 */
package com.talviria.reader.ui;

import android.view.View;

class ColorPickerOkListener implements View.OnClickListener {
    final ColorPickerDialog dialog;

    ColorPickerOkListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.listener.onColorChanged(dialog.color);
        dialog.dismiss();
    }
}
