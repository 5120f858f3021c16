/*
 * Waits for a global layout pass of the preview image and removes itself so it runs only once. It
 * then draws the preview, now that the view has been laid out.
 */
package com.talviria.reader.settings;

import android.view.ViewTreeObserver;

class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final EPUBSettingsGeneralActivity activity;

    PreviewLayoutListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        this.activity.mPreviewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.mPreviewImage.refreshPreview();
    }

}
