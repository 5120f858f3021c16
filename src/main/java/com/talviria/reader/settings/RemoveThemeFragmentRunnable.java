/*
 * Closes the theme fragment on the format screen if it is showing. It then reloads the stored
 * settings, restyles the document, redraws the preview and refills the screen's controls.
 */
package com.talviria.reader.settings;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.R;
import com.talviria.reader.data.Document;
import com.talviria.reader.fragment.ThemeSettingsFragment;

class RemoveThemeFragmentRunnable implements Runnable {
    final EPUBSettingsFormatActivity activity;

    RemoveThemeFragmentRunnable(EPUBSettingsFormatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();

        ThemeSettingsFragment themeFragment = (ThemeSettingsFragment) fragmentManager.findFragmentByTag("THEME_FRAGMENT_TAG");
        // The fragment may already be gone, in which case only the settings reload runs.
        if (themeFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.c, R.anim.e);
            fragmentTransaction.remove(themeFragment);
            fragmentTransaction.commit();
        }
        // apply old settings without storing them
        BaseSettingsActivity.mBookSettings.loadSettings();
        Document.applyStyles();
        this.activity.mPreviewImage.refreshPreview();
        // load runs last, so the controls show the settings just reloaded rather than any unsaved
        // values.
        this.activity.load();
    }
}
