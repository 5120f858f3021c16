/*
 * When a change arrives while the format activity's title bar has segment 0 checked, it calls
 * EPUBSettingsActivity.selectTab(0) and then checks segment 1. The button and isChecked are not
 * used, and exceptions are printed and swallowed.
 */
package com.talviria.reader.settings;

import android.widget.CompoundButton;

class FormatSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	final EPUBSettingsFormatActivity activity;
	FormatSwitchListener(EPUBSettingsFormatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			if (activity.mTitleBar.getSegmentedBar().getCheckedId() == 0)
			{
				EPUBSettingsActivity.selectTab(0);
				activity.mTitleBar.getSegmentedBar().checkById(1);
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}

}
