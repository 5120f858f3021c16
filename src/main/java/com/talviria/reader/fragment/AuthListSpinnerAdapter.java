/*
 * Spinner adapter that shows a list of AuthListItem entries as one text row per item, both in the
 * closed spinner and in its drop-down. Each view method inflates a stock Android layout when no
 * recycled view is given, then labels the row with the item's displayName. When that name is null
 * or empty, the item's method is shown instead. Positions serve as ids, and observer registration
 * is a no-op, so each call reads the list as it stands.
 */
package com.talviria.reader.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talviria.reader.data.AuthListItem;

import java.util.ArrayList;

class AuthListSpinnerAdapter implements SpinnerAdapter {
    final LoginDialogFragment loginDialogFragment;
    final ArrayList<AuthListItem> authList;
    final Activity activity;
	
	AuthListSpinnerAdapter(final LoginDialogFragment loginDialogFragment, final ArrayList<AuthListItem> authList, final Activity activity) {
		this.loginDialogFragment = loginDialogFragment;
		this.authList = authList;
		this.activity = activity;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Reuse the recycled row view when one is passed; otherwise inflate the platform drop-down
		// layout.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
		}
		
		TextView spinnerTextView = (TextView) convertView.findViewById(android.R.id.text1);
		AuthListItem item = authList.get(position);
		// Example: an item whose displayName is null shows its method text; any name of one or
		// more characters wins.
		if (item.displayName != null && item.displayName.length() > 0) {
			spinnerTextView.setText(item.displayName);
		} else {
			spinnerTextView.setText(item.method);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (authList != null ? authList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size, or a null list, return null rather than throwing.
		if (authList != null && authList.size() > position) {
			return authList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
		}
		
		TextView spinnerTextView = (TextView) convertView.findViewById(android.R.id.text1);
		AuthListItem item = authList.get(position);
		if (item.displayName != null && item.displayName.length() > 0) {
			spinnerTextView.setText(item.displayName);
		} else {
			spinnerTextView.setText(item.method);
		}
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}
}
