/*
 * Builds the general EPUB reading settings screen. onCreate wires each control to a listener that
 * is given this activity, copies a sample EPUB to external storage if it is not already there, and
 * looks up the preview view. onResume calls load, which copies the shared mBookSettings values
 * into the controls while mLoading is true, and then registers a layout listener on the preview.
 * Brightness is written back through saveBrightness. Orientation lock shows as checked whenever
 * the stored orientation is anything other than -1.
 */
package com.talviria.reader.settings;

import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.zalbelor.rmservices.RMAssetStream;
import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.ContentAreaSegmentedBar;
import com.talviria.reader.ui.ImageRadioButton;
import com.talviria.reader.ui.SettingsTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EPUBSettingsGeneralActivity extends BaseSettingsActivity
{
	/**
	 * Tag passed to Log.error when copying the preview asset fails.
	 */
	private static final String TAG = "BFR.EPUBSettingsGeneralActivity" ;
	
	private ImageButton mFontSmallerButton, mFontLargerButton;
	/**
	 * Holds one entry per child of the margin RadioGroup, in layout order; load checks indexes 0
	 * to 4, so the group must have at least five buttons.
	 */
	private ImageRadioButton mMargins[];
	private CheckBox mNightMode, mPageNumberSwitch, mOrientationLock;
	private CheckBox mScreensaverLock;
	private SeekBar mBrightness;
	
	SettingsTitleBar 		mTitleBar;
	ContentAreaSegmentedBar mPageTurnBar;

	/**
	 * Appended to the external storage root and a folder name from a string resource. PreviewImage
	 * builds the same path itself, so the two must stay in step.
	 */
	private static final String PREVIEW_FILE_PATH = "/library/TextPreview2.epub";
	
	PreviewImage mPreviewImage;	
	/**
	 * True only while load is filling the controls, so listeners that check it can ignore those
	 * programmatic changes.
	 */
	boolean mLoading = false;
	
	// ---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception is printed and swallowed, and the setup steps after the one that failed do
		// not run.
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.at);
			
			// Each helper finds its view with findViewById, so setContentView must run before
			// them.
			_Init_Title_Bar();
			_Init_Font_Size_Buttons();
			_Init_Margins_Radio_Group();
			_Init_Brightness_Bar();
			_Init_Page_Turn_Bar();
			_Init_Page_Number_Switch();
			_Init_Rotation_Lock();
			initScreensaverLock();
			_Init_Night_Mode();
			
			// The path is the storage root, then "/", then the resource folder name, then
			// PREVIEW_FILE_PATH. The asset is copied only when this file is missing, so an
			// existing copy is reused.
			String path = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.bp) + PREVIEW_FILE_PATH;
	        File epub = new File(path);
	        Boolean epubExist = epub.exists();
	        if (!epubExist) copyAssets();
			
	        // onResume attaches a layout listener to this view, so it must be found here.
	        mPreviewImage = (PreviewImage) findViewById(R.id.em);
		} 
		catch(Exception e) { e.printStackTrace(); }
		
	}

	// ---------------------------------------------------------------------------
	private void _Init_Title_Bar()
	{
		// Adds two text segments with the first one checked, and gives the left and right buttons
		// the cancel and apply listeners.
		mTitleBar = (SettingsTitleBar) findViewById(R.id.eF);
		mTitleBar.getSegmentedBar().addTextItem(getString(R.string.fh));
		mTitleBar.getSegmentedBar().addTextItem(getString(R.string.eY));
		mTitleBar.getSegmentedBar().checkById(0);
		mTitleBar.getSegmentedBar().setOnCheckedChangeListener(new TitleBarToggleListener(this));
		mTitleBar.setLeftVisible(true);
		mTitleBar.setLeftTitle(getString(R.string.bR));
		mTitleBar.setRightVisible(true);
		mTitleBar.setRightTitle(getString(R.string.io));
		mTitleBar.setLeftClickListener(new GeneralCancelClickListener(this));
		mTitleBar.setRightClickListener(new GeneralApplyClickListener(this));
	}


	// ---------------------------------------------------------------------------
	private void _Init_Font_Size_Buttons()
	{
		mFontLargerButton = (ImageButton) findViewById(R.id.cf);
		mFontSmallerButton = (ImageButton) findViewById(R.id.cg);
	
		mFontLargerButton.setOnClickListener(new GeneralIncreaseClickListener(this));
		mFontSmallerButton.setOnClickListener(new GeneralDecreaseClickListener(this));
	}


	// ---------------------------------------------------------------------------
	private void _Init_Margins_Radio_Group()
	{
		RadioGroup group = (RadioGroup) findViewById(R.id.dr);
		// The array is sized from the group's child count, and each child is cast; a child that is
		// not an ImageRadioButton throws ClassCastException.
		mMargins = new ImageRadioButton[group.getChildCount()];
		for (int i = 0; i < mMargins.length; i++)
		{
			mMargins[i] = (ImageRadioButton) group.getChildAt(i);
		}
		group.setOnCheckedChangeListener(new GeneralRadioGroupListener(this));
	}
	
	
	// ---------------------------------------------------------------------------
	private void _Init_Brightness_Bar()
	{
		mBrightness = (SeekBar) findViewById(R.id.ax);
		// Uses a 0 to 10 scale, the same scale PreviewImage divides by 10 when it builds its
		// brightness filter.
		mBrightness.setMax(10);
		mBrightness.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
	}
	
	
	// ---------------------------------------------------------------------------
	private void _Init_Page_Turn_Bar()
	{
		mPageTurnBar = (ContentAreaSegmentedBar) findViewById(R.id.eh);
		// The order the segments are added in defines the index stored in pageTurn, which load
		// maps back through checkByIndex.
		mPageTurnBar.addSegment(getString(R.string.jG));
		mPageTurnBar.addSegment(getString(R.string.jF));
		mPageTurnBar.addSegment(getString(R.string.jE));
		mPageTurnBar.addSegment(getString(R.string.jD));
		
		mPageTurnBar.setOnCheckedChangeListener2(new GeneralPageTurnListener(this));
	}
	
	
	// ---------------------------------------------------------------------------
	private void _Init_Page_Number_Switch() 
	{
		mPageNumberSwitch = (CheckBox) findViewById(R.id.ef);
		mPageNumberSwitch.setOnCheckedChangeListener(new GeneralPreviewToggleListener(this));
	}

	private void initScreensaverLock() 
	{
		mScreensaverLock = (CheckBox) findViewById(R.id.ex);
		mScreensaverLock.setOnCheckedChangeListener(new GeneralBooleanToggleListener(this));
		
	}
	
	// ---------------------------------------------------------------------------
	private void _Init_Rotation_Lock() 
	{
		mOrientationLock = (CheckBox) findViewById(R.id.ew);
		mOrientationLock.setOnCheckedChangeListener(new GeneralOrientationListener(this));
		
	}
	
	// ---------------------------------------------------------------------------
	private void _Init_Night_Mode() 
	{
		mNightMode = (CheckBox) findViewById(R.id.dU);
		mNightMode.setOnCheckedChangeListener(new GeneralFlagToggleListener(this));
	}
	
	
	// ---------------------------------------------------------------------------
	private void copyAssets()
	{
	    
		// Builds the same path that onCreate checked.
		String path = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.bp) + PREVIEW_FILE_PATH;
		
	    try {
	    	// If opening, copying or closing fails, only the exception message is logged, and the
	    	// preview file may be missing or partly written.
	    	InputStream in = RMAssetStream.openResource(getBaseContext(), "TextPreview2.epub");
	    	OutputStream out = new FileOutputStream(path);
	    	copyFile(in, out);
	        in.close();
	    	out.flush();
	        out.close();
	    } catch(Exception e) {
	    	Log.error(TAG, e.getMessage());
	    }
	}

	// ---------------------------------------------------------------------------
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    // Copies in 1024-byte chunks until read returns -1, and writes only the bytes actually
	    // read. For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}

	// ---------------------------------------------------------------------------
	@Override
	public void onStart()
	{
		try
		{
			super.onStart();
			// Applies the stored orientation each time the screen becomes visible; -1 is the value
			// load treats as unlocked.
			setRequestedOrientation(BookSettings.getInstance().orientationSetting);
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	
	// ---------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// load runs before the layout listener is attached, so the controls already hold the
			// stored values.
			load();
			
			// Listen for layout passes of the preview image
			mPreviewImage.getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener(this));
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	// ---------------------------------------------------------------------------
	@Override
	protected void load()
	{
		// Set for the whole fill-in and cleared at the end.
		mLoading = true;
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		float scale = metrics.density;
		// Compares the stored margin with defaultMargin(k) using a tolerance of 0.01 because the
		// values are floats. Button 1 is the fallback for any value that matches none of 0, 2, 3
		// or 4, so a margin equal to defaultMargin(3) checks button 3, while an odd value checks
		// button 1.
		if (Math.abs(mBookSettings.margin - BookSettings.defaultMargin(0)) < 0.01f)
		{
			mMargins[0].setChecked(true);
		}
		else if (Math.abs(mBookSettings.margin - BookSettings.defaultMargin(2)) < 0.01f)
		{
			mMargins[2].setChecked(true);
		}
		else if (Math.abs(mBookSettings.margin - BookSettings.defaultMargin(3)) < 0.01f)
		{
			mMargins[3].setChecked(true);
		}
		else if (Math.abs(mBookSettings.margin - BookSettings.defaultMargin(4)) < 0.01f)
		{
			mMargins[4].setChecked(true);
		}
		else
		{
			mMargins[1].setChecked(true);
		}
		mBrightness.setProgress(mBookSettings.brightness);
		mPageTurnBar.checkByIndex(mBookSettings.pageTurn);
		mPageNumberSwitch.setChecked(mBookSettings.showPageNumber);
		mNightMode.setChecked(mBookSettings.nightMode);
		// A stored orientation of -1 means unlocked; any other value shows as locked.
		mOrientationLock.setChecked(mBookSettings.orientationSetting != -1);
		mScreensaverLock.setChecked(mBookSettings.screensaverLock);
		
		mLoading = false;
	}


	// ---------------------------------------------------------------------------
	final void saveBrightness()
	{
		// Stores the bar's current progress, a value from 0 to 10.
		mBookSettings.brightness = mBrightness.getProgress();
	}
	
}
