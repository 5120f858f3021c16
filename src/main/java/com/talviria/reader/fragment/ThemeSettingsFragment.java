/*
 * Shows one colored row for each BookSettings color scheme, marks the current theme with a
 * checkmark, and shares one click listener across all rows. load builds the rows from the parallel
 * arrays COLOR_SCHEME_NAMES and COLOR_SCHEMES, and each row stores its array index so the shared
 * listener can tell the rows apart. The title bar's center button gets a back click listener built
 * from this fragment. A runnable for that back action is stored through setBackButtonRunnable.
 */
package com.talviria.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.settings.PreviewImage;
import com.talviria.reader.settings.ThemeEntry;
import com.talviria.reader.ui.TitleBar;

public class ThemeSettingsFragment extends Fragment {

	// ------------------- Members -------------------------
	private static final String TAG = "ThemeSettingsFragment";
	private TitleBar mTitleBar;
	private View.OnClickListener mThemeButtonClickListener = new ThemeEntryClickListener(this);
	Runnable mOnBackButton;
	PreviewImage mPreviewImage;
	LinearLayout mInnerLayout;
    BookSettings mBookSettings;
    
	// ------------- Fragment Lifecycle --------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bc, container, false);

		view.setOnClickListener(new ThemeSettingsNoOpClickListener(this));
		
		mPreviewImage = (PreviewImage) view.findViewById(R.id.em);
		mInnerLayout = (LinearLayout) view.findViewById(R.id.fg);
		mTitleBar = (TitleBar) view.findViewById(R.id.fj);
		
		mTitleBar.setTitleText(getString(R.string.iL));
		mTitleBar.setLeftButtonVisible(false);
		mTitleBar.setCenterButtonVisible(true);
		mTitleBar.setRightButtonVisible(false);
		mTitleBar.setRightButtonText(getString(R.string.io));
		mTitleBar.setCenterButtonClickListener(new ThemeSettingsBackClickListener(this));
		// load needs mInnerLayout to have been found first, and it uses the container's context,
		// so container must be non-null.
		load(container.getContext());
		
		return view;
	}
	
	public void setBackButtonRunnable(Runnable r) {
		mOnBackButton = r;
	}
	
	private void load(Context context) {
		mBookSettings = BookSettings.getInstance();
		int count = BookSettings.COLOR_SCHEME_NAMES.length;	
		
		for (int i = 0; i < count; i++) {
			String theme = BookSettings.COLOR_SCHEME_NAMES[i];

			ThemeEntry entry = new ThemeEntry(context, null);
			
			entry.setTitle(theme);
			entry.setThemeIndex(i);

			// Only first & last items need rounded corners.
			// All items in middle need a square corner.
			if (i == count-1) {
				// Example with three schemes: row 0 keeps its default corners, row 1 is made
				// square and row 2 gets rounded bottom corners. With a single scheme, row 0 gets
				// rounded bottom corners.
				entry.setBottomCornersRounded();
			} else if (i > 0) {
				entry.setAllCornersSquare();
			}

			if (i == mBookSettings.theme) {
				entry.setCheckmarkVisible(true);
			}

			int[] themeColors = BookSettings.COLOR_SCHEMES[i];
			// Each scheme holds the text color at index 0 and the background color at index 1.
			int textColor = themeColors[0];
			int bgColor = themeColors[1];

			entry.setBackgroundColor(bgColor);
			entry.setTitleColor(textColor);
			mInnerLayout.addView(entry);
			entry.setOnClickListener(mThemeButtonClickListener);
		}
	}
}
