/*
 * Applies the tapped theme entry: it moves the checkmark to that entry and copies its theme index
 * and matching colour scheme into the shared BookSettings. It then saves those settings, calls
 * Document.applyStyles and refreshes the preview.
 */
package com.talviria.reader.fragment;

import android.view.View;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Document;

class ThemeEntryClickListener implements View.OnClickListener {
	final ThemeSettingsFragment themeSettingsFragment;

	ThemeEntryClickListener(final ThemeSettingsFragment nc) {
    	this.themeSettingsFragment = nc;
    }
	
    @Override
    public void onClick(View v) {
    	try {
	    	// Every child of mInnerLayout is cast to ThemeEntry, so any other child makes the loop
	    	// throw, and the catch below handles it.
	    	for (int x = 0; x < themeSettingsFragment.mInnerLayout.getChildCount(); x++) {
	    		((com.talviria.reader.settings.ThemeEntry)themeSettingsFragment.mInnerLayout.getChildAt(x)).setCheckmarkVisible(false);
	    	}
	    	((com.talviria.reader.settings.ThemeEntry)v).setCheckmarkVisible(true);
	    	themeSettingsFragment.mBookSettings.theme = ((com.talviria.reader.settings.ThemeEntry)v).getThemeIndex();
	    	
	    	// Each COLOR_SCHEMES row is read as text, background, highlight and link colour in
	    	// that order; for example, index 2 sets textColor from COLOR_SCHEMES[2][0].
	    	int[] colors = BookSettings.COLOR_SCHEMES[((com.talviria.reader.settings.ThemeEntry)v).getThemeIndex()];
	    	themeSettingsFragment.mBookSettings.textColor = colors[0];
	    	themeSettingsFragment.mBookSettings.bkgColor = colors[1];
	    	themeSettingsFragment.mBookSettings.highlightColor = colors[2];
	    	themeSettingsFragment.mBookSettings.linkColor = colors[3];
	    	themeSettingsFragment.mBookSettings.saveSettings();
	    	Document.applyStyles();
			themeSettingsFragment.mPreviewImage.refreshPreview();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
