package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talviria.reader.R;

// Settings Layout UI element
public class SettingsTitleBar extends LinearLayout {
	
	private static final int MAX_TITLE_LENGTH = 15;
	private static final String ELLIPSES = "...";
	
	public SettingsTitleBar(Context context) {
		super(context);
	}
	public SettingsTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Visibility setter for the left button
	 */
	public void setLeftVisible(boolean visible) {
		getLeftButton().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Visibility setter for the right button
	 */
	public void setRightVisible(boolean visible) {
		getRightButton().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Enabled setter for left button
	 */
	public void setLeftEnabled(boolean enabled) {
		getLeftButton().setEnabled(enabled);
	}

	/**
	 * Enabled setter for right button
	 */
	public void setRightEnabled(boolean enabled) {
		getRightButton().setEnabled(enabled);
	}
	
	/**
	 * Text setter for left button
	 * 
	 * @param title Text content to put on button
	 */
	public void setLeftTitle(String title) {
		String t;
		// Titles longer than 15 characters are cut to 15 and "..." is added, giving 18 characters.
		// A null title throws.
		if(title.length() > MAX_TITLE_LENGTH) {
			t = title.substring(0, MAX_TITLE_LENGTH) + ELLIPSES;
		}
		else {
			t = title;
		}

		getLeftButton().setText(t);
	}
	
	/**
	 * Text setter for right button
	 * 
	 * @param title Text content to put on button
	 */
	public void setRightTitle(String title) {
		String t;
		if(title.length() > MAX_TITLE_LENGTH) {
			t = title.substring(0, MAX_TITLE_LENGTH) + ELLIPSES;
		}
		else {
			t = title;
		}
		
		getRightButton().setText(t);		
	}
	
	/**
	 * Sets handler for left button clicks
	 * 
	 * @param clickListener  OnClickListener 
	 */
	public void setLeftClickListener(OnClickListener clickListener) {
		getLeftButton().setOnClickListener(clickListener);
	}
	
	/**
	 * Sets handler for right button clicks
	 * 
	 * @param clickListener  OnClickListener 
	 */
	public void setRightClickListener(OnClickListener clickListener) {
		getRightButton().setOnClickListener(clickListener);
	}
	
	
	/**
	 * Sets opaqueness of the underlying background image
	 * 
	 * @param alpha - integer between 0 (transparent) and 255 (opaque)
	 */
	public void setBackgroundAlpha(int alpha) {
		// Throws if the bar has no background drawable.
		getBackground().setAlpha(alpha);
	}
	
	/**
	 * Returns the segmented bar of this title bar
	 */
	public SegmentedBar getSegmentedBar() {
		// Returns null when the layout has no view with this id.
		return (SegmentedBar)findViewById(R.id.eE);
	}
	

	////////////////////////////////////////////// 
	// Helpers
	private Button getLeftButton() {
		return (Button)findViewById(R.id.cV);		
	}
	
	private Button getRightButton() {
		return (Button)findViewById(R.id.ev);		
	}
	
	
}
