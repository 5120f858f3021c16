/*
 * Format page of the book settings, editing the shared mBookSettings: publisher-format switch,
 * font, line spacing, alignment, four colors and color theme, with a live preview. onCreate binds
 * each control to a listener object built with this activity. onResume lets the base class load
 * the settings, and load() then copies them into the widgets. Font and theme come from context
 * menus and colors from swatch clicks. Each change applied here marks the settings dirty, restyles
 * the document and refreshes the preview.
 */
package com.talviria.reader.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Document;
import com.talviria.reader.fragment.ThemeSettingsFragment;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.fonts.FontEntry;
import com.talviria.reader.helper.fonts.FontFamily;
import com.talviria.reader.helper.fonts.FontsHelper;
import com.talviria.reader.ui.SettingsTitleBar;

import java.util.Iterator;
import java.util.List;

public class EPUBSettingsFormatActivity extends BaseSettingsActivity {

	
    /**
     * Overlay shown while user settings are disabled; because it is clickable, it takes the taps
     * meant for the controls beneath it.
     */
    View mDisableView;
	SettingsTitleBar mTitleBar;
	SeekBar mLineSpacing;
	private CheckBox mAlignment;
	TextView mFontFace;
	private static final String THEME_FRAGMENT = "THEME_FRAGMENT_TAG";
	TextView mColorTheme;
	PreviewImage mPreviewImage;
	/**
	 * True only while load() is filling the widgets from the settings.
	 */
	boolean mLoading = false;
	private static final String TAG = "EPUBSettingsFormatActivity";
	
	private View mTextColor, mBkgColor, mHighlightColor, mLinkColor;
	private CheckBox mPublisherFormatSwitch;
	 
	private CompoundButton.OnCheckedChangeListener mPubClickListener = new FormatDisableToggleListener(this);
	
	private CompoundButton.OnCheckedChangeListener mAlignmentListener = new FormatFlagToggleListener(this);
	
	private View.OnClickListener mFontFaceListener = new FontFaceClickListener(this);
	private View.OnClickListener mColorThemeListener = new ThemeSelectViewClickListener(this);
	private SeekBar.OnSeekBarChangeListener mLineSpacingListener = new LineSpacingSeekListener(this);
	/**
	 * Group ids let onContextItemSelected tell which context menu an item came from.
	 */
	private static final int FONT_MENU_GROUP = 10;
	private static final int COLOR_THEME_MENU_GROUP = 20;
	private View.OnClickListener mColorClickListener = new ColorPickerClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.as);
		_Init_Title_Bar();
		_Init_Disable_View();
		_Init_Publisher_Format_Switch();
		_Init_Font_Face();
		_Init_Line_Spacing();
		_Init_Alignment();
		_Init_Text_Colors();
		_Init_Theme();
		_Init_Preview();
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	
	private void _Init_Preview() {

		
		mPreviewImage = (PreviewImage) findViewById(R.id.em);
		
	}
	private void _Init_Theme() {
		
		mColorTheme = (TextView) findViewById(R.id.fc);
		mColorTheme.setOnClickListener(mColorThemeListener);
		ImageView colorThemeFlip = (ImageView) findViewById(R.id.bX);
		colorThemeFlip.setOnClickListener(mColorThemeListener);
		registerForContextMenu(mColorTheme);
	}
	private void _Init_Text_Colors() {
		mTextColor = findViewById(R.id.eY);
		mBkgColor = findViewById(R.id.ap);
		mHighlightColor = findViewById(R.id.co);
		mLinkColor = findViewById(R.id.cZ);
				
		mTextColor.setOnClickListener(mColorClickListener);
		mBkgColor.setOnClickListener(mColorClickListener);
		mHighlightColor.setOnClickListener(mColorClickListener);
		mLinkColor.setOnClickListener(mColorClickListener);
	
	}
	private void _Init_Publisher_Format_Switch() {
		mPublisherFormatSwitch = (CheckBox)findViewById(R.id.eq);
		
		mPublisherFormatSwitch.setOnCheckedChangeListener(mPubClickListener);
		
		
	}
	private void _Init_Disable_View() {
		mDisableView = findViewById(R.id.bC);
		mDisableView.setClickable(true); // You can't click on things behind this view...
		
	}
	private void _Init_Font_Face() {
		mFontFace = (TextView)findViewById(R.id.ce);

		mFontFace.setOnClickListener(mFontFaceListener);
		registerForContextMenu(mFontFace);
	}
	private void _Init_Alignment() {
		mAlignment = (CheckBox)findViewById(R.id.ac);
		
		mAlignment.setOnCheckedChangeListener(mAlignmentListener);
		
	}
	private void _Init_Line_Spacing() {
		mLineSpacing = (SeekBar)findViewById(R.id.cY);
		
		// Progress runs from 0 to 9. load() sets it to lineSpacing minus 1, truncated, so a
		// spacing of 3 shows 2 and 2.5 shows 1.
		mLineSpacing.setMax(9);
		mLineSpacing.setOnSeekBarChangeListener(mLineSpacingListener);
		
		
	}
	
	private void _Init_Title_Bar() {
		mTitleBar = (SettingsTitleBar)findViewById(R.id.eF);
		mTitleBar.getSegmentedBar().addTextItem(getString(R.string.fh)); // GENERAL
		mTitleBar.getSegmentedBar().addTextItem(getString(R.string.eY)); // FORMAT
		// Index 1 is the format item just added, so this page shows as the current one.
		mTitleBar.getSegmentedBar().checkByIndex(1);
		
		mTitleBar.getSegmentedBar().setOnCheckedChangeListener(new FormatSwitchListener(this));
		
		mTitleBar.setLeftVisible(true);
		mTitleBar.setLeftTitle(getString(R.string.bR));
		
		mTitleBar.setRightVisible(true);
		mTitleBar.setRightTitle(getString(R.string.io));
		
		mTitleBar.setLeftClickListener(new FormatCancelClickListener(this));
		
		// Apply listener
		mTitleBar.setRightClickListener(new FormatApplyClickListener(this));	
	}
	
	@Override
	public void onResume(){
		
		try{
		   // The base onResume loads mBookSettings before load() reads it. Any exception, such as
		   // settings that were never loaded, is printed.
		   super.onResume();
		   load();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		try{
		  super.onCreateContextMenu(menu, v, menuInfo);
		  
		  // Font item ids are positions in the family list, but a selection uses only the item
		  // title as the font name.
		  if(v.equals(mFontFace)){
			  
			  List<String> fonts = FontsHelper.listFamilies(); // Load fonts
			  
			  menu.clear();
			  
			  Iterator<String> iter = fonts.iterator();
			  
			  int idx = 0;
			  while(iter.hasNext()){
				  menu.add(FONT_MENU_GROUP, idx++, 0, iter.next());		  
			  }
			  
			  menu.setHeaderTitle(this.getString(R.string.iz));
			  
		  }else if( v.equals(mColorTheme) ){
			  
			  // Each item id is the scheme index, which onContextItemSelected also uses to pick a
			  // row of COLOR_SCHEMES.
			  for(int i=0; i < BookSettings.COLOR_SCHEME_NAMES.length;i++)
        		  menu.add(COLOR_THEME_MENU_GROUP, i, 0, BookSettings.COLOR_SCHEME_NAMES[i]);
		  }
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
		   switch(item.getGroupId()){
		   case FONT_MENU_GROUP:
			   mDirty = true;
			   String font = item.getTitle().toString();
		       mBookSettings.font = font;
		       loadFont();
			   Document.applyStyles();
		       mPreviewImage.refreshPreview();
		       break;
		   case COLOR_THEME_MENU_GROUP:
			   mDirty = true;
			   mColorTheme.setText(item.getTitle());
			   mBookSettings.theme =item.getItemId();
			   
			   // A scheme row is read as text, background, highlight and link colors, in that
			   // order. setColorForView then paints each swatch and saves the settings once per
			   // color.
			   int[] thisTheme = BookSettings.COLOR_SCHEMES[item.getItemId()];
			   
			   mBookSettings.textColor = thisTheme[0];
			   mBookSettings.bkgColor = thisTheme[1];
			   mBookSettings.highlightColor = thisTheme[2];			   
			   mBookSettings.linkColor = thisTheme[3];
			   
			   setColorForView(mTextColor, thisTheme[0]);
			   setColorForView(mBkgColor, thisTheme[1]);
			   setColorForView(mHighlightColor, thisTheme[2]);
			   setColorForView(mLinkColor, thisTheme[3]);
			   
		   break;
		   }
		}catch(Exception exc){
			exc.printStackTrace();
		}
		// Returns true for every item, whichever group it belongs to.
		return true;
	}

	/**
	 * Maps a swatch view to its color field; any id other than background, highlight or link falls
	 * back to the text color.
	 */
	final int getColorForView(View v){
		int retval;
		switch(v.getId()){
		case R.id.ap: // Bkg
			retval = mBookSettings.bkgColor;
			break;
		case R.id.co: // Highlight
			retval = mBookSettings.highlightColor;			
			break;
		case R.id.cZ: // Link
			retval = mBookSettings.linkColor;						
			break;
		case R.id.eY: // Text Color
		default:
			retval = mBookSettings.textColor;									
		}
		return retval;
	}
	
    /**
     * Adds the theme fragment to container ck only when none with the tag exists, so repeated taps
     * do not stack copies. The fragment gets a RemoveThemeFragmentRunnable as its back-button
     * action.
     */
    final void showThemeSelectView(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft;
		ThemeSettingsFragment fragment = (ThemeSettingsFragment)fm.findFragmentByTag(THEME_FRAGMENT);
		
		if(fragment==null){
			fragment = new ThemeSettingsFragment();
			
			RemoveThemeFragmentRunnable action = new RemoveThemeFragmentRunnable(this);				
			
			fragment.setBackButtonRunnable(action);
			
			ft = fm.beginTransaction();
						
			ft.setCustomAnimations(R.anim.d, R.anim.c);
			
			ft.add(R.id.ck,fragment,THEME_FRAGMENT);
			ft.commit();
		}
		
	}
	
    /**
     * Paints the swatch and stores the color in the field that matches the view id, with text
     * color as the default. The settings are saved at once, so a later cancel depends on
     * close(false) restoring the backup.
     */
    final void setColorForView(View v, int color){
    	
    	mDirty = true;
    	v.setBackgroundColor(color);
    	switch(v.getId()){
    	case R.id.ap:
    		   mBookSettings.bkgColor = color;
    		break;
    	case R.id.co:
 		       mBookSettings.highlightColor = color;
 		break;
    	case R.id.cZ:
    		   mBookSettings.linkColor = color;
    		break;
    	default:
    		mBookSettings.textColor = color;
    	}
    	
    	mBookSettings.saveSettings();// Apply settings without forcing a book reload
    	
    	Document.applyStyles();
    	
    	mPreviewImage.refreshPreview();    	
    }
    
	@Override
	protected void load(){
		mLoading = true;
	
		// The overlay covers the controls when user settings are off, and the switch shows the
		// same flag.
		mDisableView.setVisibility(mBookSettings.userSettingsEnabled ? View.GONE : View.VISIBLE);
		mPublisherFormatSwitch.setChecked(mBookSettings.userSettingsEnabled);
		
		loadFont();
		/* Start Line spacing */
		mLineSpacing.setProgress((int) (mBookSettings.lineSpacing - 1));
		/* End Line spacing */
			
		/* Begin Justification */
		mAlignment.setChecked(mBookSettings.align == 0);
		/* End Justification */
		
		mTextColor.setBackgroundColor(mBookSettings.textColor);

		mBkgColor.setBackgroundColor(mBookSettings.bkgColor);
		
		mHighlightColor.setBackgroundColor(mBookSettings.highlightColor);
		
		mLinkColor.setBackgroundColor(mBookSettings.linkColor);
		
		// A theme of -1 shows the DEFAULT_FONT_FALLBACK text; any other value indexes
		// COLOR_SCHEME_NAMES.
		if(mBookSettings.theme==-1)
		  mColorTheme.setText(BookSettings.DEFAULT_FONT_FALLBACK);
		else
		  mColorTheme.setText(BookSettings.COLOR_SCHEME_NAMES[mBookSettings.theme]);
		mLoading = false;
	}
	
	/**
	 * Uses the default typeface when the font name equals the fallback string resource or has no
	 * known family; otherwise it passes null. The label shrinks as the name grows: over 20
	 * characters gives 12, 16 to 20 gives 14, and anything shorter gives 16, so an 18-character
	 * name shows at 14. Ends by restyling the document and refreshing the preview.
	 */
	private void loadFont() {
		final String fontName = mBookSettings.font;		
		FontFamily family = FontsHelper.getFamily(fontName);
		boolean useFallback = fontName.equals(getString(R.string.cS));
		
		if(family!=null)
			Log.debug(TAG, "[loadFont] FONT IS AT = "+((FontEntry) family.getEntries().get(0)).getUrl());
		else{
			Log.debug(TAG, "[loadFont] FONT IS NULL!!");
			useFallback = true;
		}
		Typeface fontFace = useFallback ? FontsHelper.getDefaultTypeface() : null;
		
		Log.error(TAG,"Setting Typeface!!!");
		mFontFace.setTypeface(fontFace);
		if(fontName.length()>20)
			mFontFace.setTextSize(12f);
		else if(fontName.length()>15)
			mFontFace.setTextSize(14f);
		else
			mFontFace.setTextSize(16f);
		mFontFace.setText(fontName);
		Document.applyStyles();
        mPreviewImage.refreshPreview();
	}
}
