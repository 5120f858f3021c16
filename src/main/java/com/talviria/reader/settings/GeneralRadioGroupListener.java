/*
 * Turns the selected radio button of the general settings screen into a margin from
 * BookSettings.defaultMargin and redraws the preview without saving.
 */
package com.talviria.reader.settings;

import android.widget.RadioGroup;

import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;

class GeneralRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    final EPUBSettingsGeneralActivity activity;

    GeneralRadioGroupListener(EPUBSettingsGeneralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            if (this.activity.mLoading)
                return;
            BaseSettingsActivity.mDirty = true;
            float borderSize;
            // Each known button id maps to one defaultMargin index: dm to 0, do__2 to 2, dp to 3
            // and dq to 4. Any other id, including the -1 RadioGroup reports when cleared, falls
            // through to index 1.
            switch (checkedId) {
                case R.id.dm:
                    borderSize = BookSettings.defaultMargin(0);
                    break;
                case R.id.do__2:
                    borderSize = BookSettings.defaultMargin(2);
                    break;
                case R.id.dp:
                    borderSize = BookSettings.defaultMargin(3);
                    break;
                case R.id.dq:
                    borderSize = BookSettings.defaultMargin(4);
                    break;
                default:
                    borderSize = BookSettings.defaultMargin(1);
                    break;

            }
            BaseSettingsActivity.mBookSettings.margin = borderSize;
            this.activity.mPreviewImage.refreshPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
