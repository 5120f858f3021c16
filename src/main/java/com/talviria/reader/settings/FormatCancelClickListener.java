/*
 * Cancel button of the format screen: closes it with false, then reapplies document styles and
 * redraws the preview, so both follow whatever settings close leaves active.
 */
package com.talviria.reader.settings;

import android.view.View;

import com.talviria.reader.data.Document;

class FormatCancelClickListener implements View.OnClickListener {
    final EPUBSettingsFormatActivity activity;

    FormatCancelClickListener(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.close(false);
            Document.applyStyles();
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
