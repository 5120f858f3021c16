/*
 * Builds the PDF settings screen: brightness, page-turn, orientation lock, screensaver lock and
 * night mode controls, plus cancel and save buttons in the title bar. onCreate wires each control
 * to a listener that holds this activity. onResume calls load, which copies mBookSettings into the
 * controls with mLoading set so that listeners checking the flag skip those changes. Brightness
 * and page turn are written back by their listeners, and the title buttons end the screen through
 * close(false) or close(true).
 */
package com.talviria.reader.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.talviria.reader.R;
import com.talviria.reader.ui.ContentAreaSegmentedBar;
import com.talviria.reader.ui.TitleBar;

public class PDFSettingsActivity extends BaseSettingsActivity
{
	private TitleBar mTitleBar;
	private CheckBox mNightMode;
	private SeekBar mBrightness;
	private CheckBox mScreensaverLock; 
	private CheckBox mOrientationLock;
	/**
	 * Package-private so PDFPageTurnListener can read the checked index.
	 */
	ContentAreaSegmentedBar mPageTurnBar;
	
	/**
	 * Read by PDFBrightnessListener and PDFPageTurnListener to ignore changes made while load
	 * runs.
	 */
	boolean mLoading = false;
	
	/**
	 * Created when the field is initialised, holding this activity, and attached to the night mode
	 * box in _Init_Night_Mode.
	 */
	private CompoundButton.OnCheckedChangeListener mNightModeListener = new PdfToggleListener(this);
	
	
	// ---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception is printed and swallowed, and the setup steps after the one that failed do
		// not run.
		try
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.aL);
	    	
	    	_Init_Title_Bar();
			_Init_Brightness();
			_Init_Page_Turn_Bar();
			_Init_Orientation_Lock();
			initScreensaverLock();
			_Init_Night_Mode();
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	private void _Init_Night_Mode() {
		mNightMode = (CheckBox) findViewById(R.id.dU);
		mNightMode.setOnCheckedChangeListener(mNightModeListener);
		
	}

	private void _Init_Orientation_Lock() 
	{
		mOrientationLock = (CheckBox) findViewById(R.id.ew);
		mOrientationLock.setOnCheckedChangeListener(new PdfOrientationListener(this));
	}
	
	private void initScreensaverLock() 
	{
		mScreensaverLock = (CheckBox) findViewById(R.id.ex);
		mScreensaverLock.setOnCheckedChangeListener(new PdfBooleanToggleListener(this));
		
	}

	// ---------------------------------------------------------------------------
	private void _Init_Page_Turn_Bar()
	{
		mPageTurnBar = (ContentAreaSegmentedBar) findViewById(R.id.eh);
		// The order here gives pageTurn its values 0 to 3, which load maps back through
		// checkByIndex.
		mPageTurnBar.addSegment(getString(R.string.jG));
		mPageTurnBar.addSegment(getString(R.string.jF));
		mPageTurnBar.addSegment(getString(R.string.jE));
		mPageTurnBar.addSegment(getString(R.string.jD));
		
		mPageTurnBar.setOnCheckedChangeListener2(new PDFPageTurnListener(this));
	}
	
	
	private void _Init_Brightness()
	{
		mBrightness = (SeekBar) findViewById(R.id.ax);
		// Uses a 0 to 10 scale, matching the brightness value stored in mBookSettings.
		mBrightness.setMax(10);
		mBrightness.setOnSeekBarChangeListener(new PDFBrightnessListener(this));
	}
	
	// ---------------------------------------------------------------------------
	private void _Init_Title_Bar()
	{
		mTitleBar = (TitleBar) findViewById(R.id.fj);		
		mTitleBar.setTitleText(getString(R.string.hY));
		mTitleBar.setLeftButtonVisible(true);
		mTitleBar.setLeftButtonText(getString(R.string.bR));
		mTitleBar.setCenterButtonVisible(false);
		mTitleBar.setRightButtonVisible(true);
		mTitleBar.setRightButtonText(getString(R.string.io));
		
		mTitleBar.setLeftButtonClickListener(new PDFCancelClickListener(this));
		mTitleBar.setRightButtonClickListener(new PDFSaveClickListener(this));
	}

	// ---------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			load();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	// ---------------------------------------------------------------------------
	@Override
	protected void load()
	{
		// Set for the whole fill-in so the brightness and page-turn listeners do not mark the
		// settings dirty.
		mLoading = true;
		
		mBrightness.setProgress(mBookSettings.brightness);
		mPageTurnBar.checkByIndex(mBookSettings.pageTurn);
		mNightMode.setChecked(mBookSettings.nightMode);
		// A stored orientation of -1 means unlocked; any other value shows as locked.
		mOrientationLock.setChecked(mBookSettings.orientationSetting != -1);
		mScreensaverLock.setChecked(mBookSettings.screensaverLock);
		
		mLoading = false;
	}
	
	// ---------------------------------------------------------------------------
	final void saveBrightness()
	{
		// Called by PDFBrightnessListener after the user releases the bar; stores a value from 0
		// to 10.
		mBookSettings.brightness = mBrightness.getProgress();
	}
	
}
