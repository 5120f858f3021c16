/*
 * LinearLayout that finds its segmented bar and its left, back and right buttons among its
 * descendants by resource id. Each getter returns null when the view is absent, and the cast
 * throws ClassCastException when the id names a different type.
 */
package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talviria.reader.R;

public class LibTitleBar extends LinearLayout {
	public LibTitleBar(Context context) {
		super(context);
	}
	
	public LibTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SegmentedBar getSegmentedBar() {
		return (SegmentedBar)this.findViewById(R.id.fx);
	}
	
	public Button getLeftButton() {
		return (Button)this.findViewById(R.id.eN);
	}
	
	public ImageButton getBackButton() {
		return (ImageButton)this.findViewById(R.id.cW);
	}
	
	public Button getRightButton() {
		return (Button)this.findViewById(R.id.bD);
	}
}
