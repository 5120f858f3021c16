/*
 * Records the tapped row as the fragment's selected index. When that index falls inside mValues,
 * it reports the index and its string to mOnValueSelectedListener.
 */
package com.talviria.reader.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.talviria.reader.helper.Log;

class ValueSelectItemClickListener implements AdapterView.OnItemClickListener {
    final ValueSelectFragment valueSelectFragment;

    ValueSelectItemClickListener(final ValueSelectFragment vsf) {
        this.valueSelectFragment = vsf;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// The index is stored even when it is out of range.
    	valueSelectFragment.mSelectedItem = position;
    	String selectedActivation = null;
		if (valueSelectFragment.mValues != null && valueSelectFragment.mSelectedItem < valueSelectFragment.mValues.length) {
			selectedActivation = valueSelectFragment.mValues[valueSelectFragment.mSelectedItem];
		}
		
		Log.error("ValueSelectFragment", "[onItemClick] selectedActivation is " + (selectedActivation == null ? "NULL" : "NOT NULL"));
		
		// Out-of-range taps, a null mValues array or a null entry produce no callback.
		if (selectedActivation != null) {
			valueSelectFragment.mOnValueSelectedListener.onValueSelected(valueSelectFragment.mSelectedItem, selectedActivation);
		}
    }
}
