/*
 * Back-button handler for the theme settings screen that schedules the fragment's mOnBackButton
 * through App.runOnUiThread, or does nothing when that runnable is null.
 */
package com.talviria.reader.fragment;

import android.view.View;

import com.talviria.reader.App;

class ThemeSettingsBackClickListener implements View.OnClickListener {
    final ThemeSettingsFragment themeSettingsFragment;

    ThemeSettingsBackClickListener(final ThemeSettingsFragment nc) {
        this.themeSettingsFragment = nc;
    }

    @Override
    public void onClick(View v) {
    	if (themeSettingsFragment.mOnBackButton != null){
    		App.runOnUiThread(themeSettingsFragment.mOnBackButton, 1);
    	}
    }
}
