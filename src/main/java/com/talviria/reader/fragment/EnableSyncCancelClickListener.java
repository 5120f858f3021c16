/*
 * Cancel handler for EnableSyncFragment: hides the soft keyboard, then posts the fragment's cancel
 * runnable, if one is set, through App.runOnUiThread with 0.
 */
package com.talviria.reader.fragment;

import android.view.View;

import com.talviria.reader.App;

class EnableSyncCancelClickListener implements View.OnClickListener {
    final EnableSyncFragment fragment;

    EnableSyncCancelClickListener(EnableSyncFragment enableSyncFragment) {
        fragment = enableSyncFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideKeyboard();

        if (fragment.mRunOnCancel != null) {
            App.runOnUiThread(fragment.mRunOnCancel, 0);
        }
    }
}
