/*
 * A click does not pick a face directly; it opens the context menu of the format screen's
 * mFontFace view, and any exception is only printed.
 */
package com.talviria.reader.settings;

import android.view.View;

class FontFaceClickListener implements View.OnClickListener {
    final EPUBSettingsFormatActivity activity;

    FontFaceClickListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.openContextMenu(this.activity.mFontFace);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
