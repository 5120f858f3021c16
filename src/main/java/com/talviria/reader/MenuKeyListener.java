/*
 * Key listener that turns the hardware menu key into a control panel toggle followed by clearing
 * any text selection; every other key is left unhandled.
 */
package com.talviria.reader;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {
    final BookActivity activity;

    MenuKeyListener(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                activity.mControlPanel.toggle();
            } catch (Exception e) {
                e.printStackTrace();
                // If the toggle throws, the key is reported as unhandled and the selection is left
                // as it was.
                return false;
            }
            try {
                activity.releaseSelection();
                activity.clearSelection(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
}
