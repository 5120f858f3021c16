/*
 * Invalidates the dialog's wheel on every progress change and again when touch tracking stops, so
 * the wheel is redrawn as the bar moves. Touch start needs no action.
 */
package com.talviria.reader.ui;

import android.widget.SeekBar;

class ColorPickerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerDialog dialog;
    ColorPickerSeekBarListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * fromUser is not checked, so changes made in code also trigger the redraw.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.wheel.invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dialog.wheel.invalidate();
    }
}
