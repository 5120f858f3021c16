/*
 * Apply button of the format screen: closes it with true, then reapplies document styles and
 * redraws the preview, so both match whatever settings close left in place.
 */
package com.talviria.reader.settings;

import android.view.View;

import com.talviria.reader.data.Document;

class FormatApplyClickListener implements View.OnClickListener {
    final EPUBSettingsFormatActivity activity;

    FormatApplyClickListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.close(true);
            Document.applyStyles();
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
