/*
 * Shows the color themes as a list of ThemeEntry rows built from BookSettings.COLOR_SCHEME_NAMES
 * and COLOR_SCHEMES, with the current theme checked. onCreate finds the list container and the
 * preview. onResume applies the stored orientation and calls load, which clears and rebuilds every
 * row each time. All rows share one click listener and each row carries its scheme index. setTheme
 * is a static helper that copies one scheme's colors into a given BookSettings.
 */
package com.talviria.reader.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.ui.TitleBar;

// ---------------------------------------------------------------------------------
// class ThemeSettingsActivity
// ---------------------------------------------------------------------------------
public class ThemeSettingsActivity extends BaseSettingsActivity
{
	private TitleBar mTitleBar;
	private TextView mColorTheme;
	LinearLayout mInnerLayout;
	PreviewImage mPreviewImage;
	
	private boolean mLoading = false;
	int mSelectedTheme = -1;
	
    /**
     * A single instance, attached to every row in load.
     */
    private View.OnClickListener mThemeButtonClickListener = new ThemeSelectClickListener(this);

    /**
     * Menu group for the theme items; each item id is its scheme index, from 0 to N-1.
     */
    private static final int COLOR_THEME_MENU_GROUP = 20;

	// ---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.bc);
	    	
			_Init_Title_Bar();
			_Init_Theme_Outer_Panel();
			_Init_Preview_Image();
		}
		catch(Exception e) { e.printStackTrace(); }

	}

	// ---------------------------------------------------------------------------
	private void _Init_Title_Bar()
	{
		mTitleBar = (TitleBar) findViewById(R.id.fj);
		
		mTitleBar.setTitleText(getString(R.string.iL));
		// Only the center button is shown; the right button gets text but stays hidden.
		mTitleBar.setLeftButtonVisible(false);
		mTitleBar.setCenterButtonVisible(true);
		mTitleBar.setRightButtonVisible(false);
		mTitleBar.setRightButtonText(getString(R.string.io));
		mTitleBar.setCenterButtonClickListener(new OpenEpubTabClickListener(this));
	}
	
	// ---------------------------------------------------------------------------
	private void _Init_Theme_Outer_Panel()
	{
		mInnerLayout = (LinearLayout) findViewById(R.id.fg);
	}
	
	// ---------------------------------------------------------------------------
	private void _Init_Preview_Image()
	{
		mPreviewImage = (PreviewImage) findViewById(R.id.em);
	}

	// ---------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			setRequestedOrientation(BookSettings.getInstance().orientationSetting);
			load();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
    // ---------------------------------------------------------------------------
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
    	try
    	{
    		// Items are added only when the menu is for mColorTheme, one per scheme name, with the
    		// index as the item id.
    		if (v.equals(mColorTheme))
    		{
    	        for (int index = 0; index < BookSettings.COLOR_SCHEME_NAMES.length; index++)
    	        	menu.add(COLOR_THEME_MENU_GROUP, index, 0, BookSettings.COLOR_SCHEME_NAMES[index]);
    		}
    	}
    	catch(Exception e) { e.printStackTrace(); }
    }

    // ---------------------------------------------------------------------------
	@Override
    protected void onNewIntent(Intent intent) 
	{
	    // setIntent runs first so that getIntent returns the newest intent.
	    setIntent(intent);
	    super.onNewIntent(intent);
	}

    // ---------------------------------------------------------------------------
	@Override
	protected void load()
	{
		mLoading = true;
		
		// Rebuild the list so entries are not added again on every resume
		mInnerLayout.removeAllViews();
		
		// Names and COLOR_SCHEMES are indexed together, so COLOR_SCHEMES needs at least N rows.
		final int N = BookSettings.COLOR_SCHEME_NAMES.length;
		for (int i = 0; i < N; i++)
		{
			String themeName = BookSettings.COLOR_SCHEME_NAMES[i];
			
			ThemeEntry entry = new ThemeEntry(this, null);
			entry.setTitle(themeName);
			// The index is kept on the row for getThemeIndex. Row 0 keeps the rounded top from the
			// constructor and draws no top line, but with only one scheme that row gets bottom
			// rounding instead.
			entry.setThemeIndex(i);
			
			//Round the bottom for the last row, square the corners of the rows in between
			if (i == N - 1)
				entry.setBottomCornersRounded();
			else if (i > 0)
				entry.setAllCornersSquare();
			
			// Only the stored theme's row is made visible here; the other rows keep the checkmark
			// visibility set by the layout.
			if (i == mBookSettings.theme)
				entry.setCheckmarkVisible(true);
			
			int[] scheme = BookSettings.COLOR_SCHEMES[i];
			// Each scheme holds its colors as [0] text, [1] background, [2] highlight and [3]
			// link, the same layout setTheme reads.
			int textColor = scheme[0];
			int bkgColor = scheme[1];
			entry.setBackgroundColor(bkgColor);
			entry.setTitleColor(textColor);
				
			mInnerLayout.addView(entry);
			entry.setOnClickListener(mThemeButtonClickListener);
			
		}

	
		
		// No controls here check mLoading; it only marks the span of the rebuild.
		mLoading = false;
	}
	
	// ---------------------------------------------------------------------------
	public static void setTheme(int theme, BookSettings newSettings)
	{
		// theme must be a valid index from 0 to COLOR_SCHEMES.length-1, or the lookup throws
		// ArrayIndexOutOfBoundsException. Only the given object's fields are changed.
		newSettings.theme = theme;
		
		int[] scheme = BookSettings.COLOR_SCHEMES[theme];
		
		newSettings.textColor = scheme[0];
		newSettings.bkgColor = scheme[1];
		newSettings.highlightColor = scheme[2];
		newSettings.linkColor = scheme[3];
	}
}
