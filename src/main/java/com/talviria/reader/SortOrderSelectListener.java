/*
 * Applies a sort picked in a value-select fragment by passing the selected value string, not its
 * index, to the library activity's sort.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.ValueSelectFragment;

class SortOrderSelectListener implements ValueSelectFragment.OnValueSelectedListener
{
	final LibraryActivity activity;
	
	SortOrderSelectListener(LibraryActivity startReload)
	{
		this.activity = startReload;
	}
	
	@Override
	public void onValueSelected(int index, String value)
	{
		activity.sort(value);
	}
}
