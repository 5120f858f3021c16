/*
 * RelativeLayout that reports every size change to at most one listener, set through
 * setSizeChangedListener. With no listener set, size changes are ignored here.
 */
package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Adds an OnSizeChangedListener interface.
 */
public class BookLayout extends RelativeLayout {
	private OnSizeChangedListener sizeChangedListener;

	public BookLayout(Context context) {
		super(context);
	}

	public BookLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setSizeChangedListener(OnSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (this.sizeChangedListener != null) {
			// The listener gets the new and old sizes in pixels, exactly as onSizeChanged received
			// them.
			sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
		}
	}
	
	/**
	 * Notified when the size of this layout changes.
	 */
	public interface OnSizeChangedListener {
		public void onSizeChanged2(int w, int h, int oldw, int oldh);
	}
}
