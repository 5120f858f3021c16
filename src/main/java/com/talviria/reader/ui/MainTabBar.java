/*
 * Builds the app's main tab bar and refreshes the current screen when its tab is clicked. The
 * constructor adds a library tab and a book tab, then optional get-books and entitlement tabs that
 * string resources can switch off, and finally a general-info tab. Each tab is tied to an activity
 * class and a fixed tab id.
 */
package com.talviria.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.talviria.reader.App;
import com.talviria.reader.BookActivity;
import com.talviria.reader.EntitlementActivity;
import com.talviria.reader.GeneralInfoActivity;
import com.talviria.reader.GetBooksActivity;
import com.talviria.reader.LibraryActivity;
import com.talviria.reader.R;
import com.talviria.reader.Refreshable;

/**
 * Main tab bar widget.
 */
public class MainTabBar extends TabMenuBar
{
	public static final String TAG = "MainTabBar";

	/**
	 * Passes no attributes to the two-argument constructor, so both constructors build the same
	 * tabs.
	 */
	public MainTabBar(Context context) {
		this(context, null);
	}

	/**
	 * Tab ids do not follow display order. Entitlement (4) is added before general info (3), and a
	 * hidden tab leaves a gap in the ids.
	 */
	public static final int TAB_LIBRARY = 0;
	public static final int TAB_BOOK = 1;
	public static final int TAB_GET_BOOKS = 2;
	public static final int TAB_GENERAL_INFO = 3;
	public static final int TAB_ENTITLEMENT = 4;

	public MainTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(12);
		addTab(App.loadString(R.string.gn), R.drawable.hh, LibraryActivity.class, TAB_LIBRARY);
		// Only the book tab passes the extra true flag.
		addTab(App.loadString(R.string.id), R.drawable.hn, BookActivity.class, TAB_BOOK, true);
		// Leaves out the get-books tab only when string resource fs reads "true" in any letter
		// case. Any other value, including an empty one, keeps the tab.
		if (!App.loadString(R.string.fs).equalsIgnoreCase("true")) {
			addTab(App.loadString(R.string.fj), R.drawable.hb, GetBooksActivity.class, TAB_GET_BOOKS);
		}
		if (!App.loadString(R.string.fr).equalsIgnoreCase("true")) {
			addTab(App.loadString(R.string.en), R.drawable.gX, EntitlementActivity.class, TAB_ENTITLEMENT);
		}
		addTab(App.loadString(R.string.fS), R.drawable.he, GeneralInfoActivity.class, TAB_GENERAL_INFO);
	}

	@Override
	public void onClick(View v) {
		// The cast happens before the null check, so a view that is not a CompoundButton throws
		// ClassCastException here.
		CompoundButton button = (CompoundButton) v;
		if (button != null) {
			Activity currentActivity = App.getCurrentActivity();
			// A refresh happens only when the clicked view is a checked TabButton and the current
			// activity implements Refreshable. Any other click does nothing here.
			if (button instanceof TabButton &&
				button.isChecked() &&
				(currentActivity instanceof Refreshable)
			) {
				TabButton tabButton = (TabButton) button;
				if (tabButton.getTabId() == TAB_GET_BOOKS &&
					(currentActivity instanceof GetBooksActivity)
				) {
					// Stops any pending restore before starting the web refresh.
					Refreshable refreshable = (Refreshable) currentActivity;
					((GetBooksActivity)refreshable).stopRestore();
					refreshable.tryWebRefresh();
				}
				if (tabButton.getTabId() == TAB_ENTITLEMENT &&
					(currentActivity instanceof EntitlementActivity)
				) {
					Refreshable refreshable = (Refreshable) currentActivity;
					((GetBooksActivity)refreshable).stopRestore();
					refreshable.tryWebRefresh();
				}
			}
		}
	}
}
