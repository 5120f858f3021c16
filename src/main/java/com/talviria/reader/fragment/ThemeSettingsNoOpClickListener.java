/*
 * Theme-settings click listener with an empty onClick; clicks on its view trigger no action.
 */
package com.talviria.reader.fragment;

import android.view.View;

class ThemeSettingsNoOpClickListener implements View.OnClickListener {
	final ThemeSettingsFragment themeSettingsFragment;
	
	ThemeSettingsNoOpClickListener(final ThemeSettingsFragment themeSettingsFragment) {
		this.themeSettingsFragment = themeSettingsFragment;
	}
	
	@Override
	public void onClick(View v) {}
}
