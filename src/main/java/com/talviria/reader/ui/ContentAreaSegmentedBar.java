package com.talviria.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.talviria.reader.R;
import com.talviria.reader.utils.DisplayUtils;

/**
 * Represents a segmented control allowing to select multiple tabs.<br> 
 * iOS 6 segmented control was used as an example.
 * <p>This View uses it's parent background, so make it sure that parent is actual view.
 *
 */
public class ContentAreaSegmentedBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	public final static int POSITION_FIRST = 1;
	public final static int POSITION_LAST = 1;
	public static final int MIN_WIDTH_DP = 31;
	public static final int TEXT_SIZE = 12;
	public static final int PADDING_LEFT = DisplayUtils.dpToPx(10);
	public static final int PADDING_RIGHT = DisplayUtils.dpToPx(10);
	public static final int PADDING_LARGE = DisplayUtils.dpToPx(14);
	public static final int PADDING_SMALL = DisplayUtils.dpToPx(13);
	public static final int PADDING_TOP = DisplayUtils.dpToPx(0);
	public static final int PADDING_BOTTOM = DisplayUtils.dpToPx(0);

	private float density;
	private int minWidthScale = 75;
	private int segmentStyle = POSITION_FIRST;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private Context context;

	public ContentAreaSegmentedBar(Context context) {
		this(context, null);
	}
	
	public ContentAreaSegmentedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);

		// Requires the context to be an Activity; any other context fails the cast here.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	}

	/**
	 * Specifies the style of the segment background.
	 * @see #POSITION_FIRST
	 * @see #POSITION_LAST
	 * @param pos - segment background style, see above
	 */
	public void setSegmentStyle(int pos) {
		segmentStyle = pos;
	}

	/**
	 * Add segment to this control.<br>
	 * Padding may be needed to cause the text within the segment to fit neatly<br>
	 * @param text - the desired segment text
	 */
	public SegmentButton addSegment(String text) {
		// The segment's id is its index at the moment it is added, so ids are 0, 1, 2 … in order.
		SegmentButton mb = new SegmentButton(context, text, getChildCount());

		// Equal weights of 0.5 share any spare width evenly between segments.
		addView(mb, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.5f));
		// Must run after addView, since the background depends on the position just taken.
		updateSegmentBackground(mb);

		return mb;
	}

	/**
	 * Add segment to this control.<br>
	 * Padding may be needed to cause the icon within the segment to fit neatly<br>
	 * @param drawable - the desired DRAWABLE FILE ID
	 */
	public SegmentButton addIconSegment(int drawable) {

		SegmentButton mb = new SegmentButton(context, drawable, getChildCount());
		addView(mb, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.5f));
		updateSegmentBackground(mb);

		return mb;
	}

	/**
	 * Set the checked segment programmatically.<br>
	 * @param id - the desired segment ID
	 */
	public void checkById(int id) {
		// Relies on every child being a SegmentButton; any other child throws on the cast.
		for (int i = 0; i < getChildCount(); i++) {
			SegmentButton rb = (SegmentButton) getChildAt(i);

			if (rb.getId() == id) {
				rb.setChecked(true);
			}
		}
	}

	/**
	 * Set the checked segment programmatically.<br>
	 * @param index - the desired segment index starting from 0.
	 */
	public void checkByIndex(int index) {
		SegmentButton rb = (SegmentButton) getChildAt(index);
		rb.setChecked(true);
	}

	/**
	 * @return The ID of currently checked segment or -1 if no segment is checked.
	 */
	public int getCheckedId() {
		for (int i = 0; i < getChildCount(); i++) {
			SegmentButton rb = (SegmentButton) getChildAt(i);
			if (rb.isChecked()) {
				return rb.getId();
			}
		}

		return -1;
	}

	public SegmentButton getCheckedSegment() {
		for (int i = 0; i < getChildCount(); i++) {
			SegmentButton rb = (SegmentButton) getChildAt(i);

			if (rb.isChecked()) {
				return rb;
			}
		}

		return null;
	}

	/**
	 * @return The index of currently checked segment or -1 if no segment is checked.
	 */
	public int getCheckedIndex() {
		for (int i = 0; i < getChildCount(); i++) {
			SegmentButton rb = (SegmentButton) getChildAt(i);
			if (rb.isChecked()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Register a callback to be invoked when the checked segment changes.
	 */
	public void setOnCheckedChangeListener2(CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	/**
	 * Set the scale used for the minimum width of every segment.<br>
	 * Default value is 75.
	 */
	public void setMinWidthScale(int scaleWidth) {
		minWidthScale = scaleWidth;
	}

	public int getMinWidthScale() {
		return minWidthScale;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for (int i = 0; i < getChildCount(); i++) {
			SegmentButton rb = (SegmentButton) getChildAt(i);

			// Keeps at most one segment checked: checking one unchecks all others. Unchecking does
			// not reach the outer listener.
			if (isChecked && rb.getId() != buttonView.getId() && rb.isChecked()) {
				rb.setChecked(false);
			}
		}
		if (checkedChangeListener != null && isChecked) {
			checkedChangeListener.onCheckedChanged(buttonView, isChecked);
		}
	}

	private void updateSegmentBackground(SegmentButton mb) {
		int pos = indexOfChild(mb);

		// First gets the first-segment background, and each new later segment gets the
		// last-segment one while the one before it becomes a middle segment. The second segment
		// has no earlier neighbour to change, since the first keeps its own.
		switch (pos) {
		case 0:
			mb.setFirstBackground();
			break;
		case 1:
			mb.setLastBackground();
			break;
		default:
			SegmentButton b1 = (SegmentButton) getChildAt(pos - 1);
			mb.setLastBackground();
			b1.setMiddleBackground();
			break;
		}
	}

	public class SegmentButton extends ToggleButton {

		
		
		public SegmentButton(Context context, String buttonText, int id) {
			super(context);

			this.setOnCheckedChangeListener(ContentAreaSegmentedBar.this);
			setId(id);
			setText(buttonText);
			setTextSize(TEXT_SIZE);
			setTextOn(buttonText);
			setTextOff(buttonText);
			setMaxLines(1);
			setTextColor(ContentAreaSegmentedBar.this.context.getResources().getColor(R.color.T));

			setMiddleBackground();
			// The next line overrides this, so the effective minimum is MIN_WIDTH_DP scaled by
			// density.
			setMinimumWidth((int) (density * minWidthScale));
			setMinimumWidth((int) (MIN_WIDTH_DP * density));
			setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
		}

		private Drawable iconDrawable;

		public SegmentButton(Context context, int drawable, int id) {
			super(context);

			this.setOnCheckedChangeListener(ContentAreaSegmentedBar.this);
			setId(id);

			iconDrawable = ContentAreaSegmentedBar.this.context.getResources().getDrawable(drawable);
			// Half-transparent means unchecked; setChecked switches it to fully opaque when
			// checked.
			iconDrawable.setAlpha(128);
			setButtonDrawable(iconDrawable);
			setText("");
			setTextOn("");
			setTextOff("");

			setMiddleBackground();
			setMinimumWidth((int) (density * minWidthScale));
			setMinimumWidth((int) (MIN_WIDTH_DP * density));
		}

		@Override
		public void setChecked(boolean checked) {
			int color = checked ? R.color.S : R.color.T;
			setTextColor(context.getResources().getColor(color));
			
			if(iconDrawable != null) {
				int alpha = checked ? 255 : 128;
				iconDrawable.setAlpha(alpha);
			}
			
			// Colour and icon alpha are set before the super call, which notifies the listener, so
			// the listener sees the new appearance.
			super.setChecked(checked);
		}

		@Override
		public void toggle() {
			// A checked segment cannot be unchecked by tapping it; only another segment's check
			// clears it.
			if (!isChecked()) {
				super.toggle();
			}
		}

		public void setFirstBackground() {

			// Every style currently ends in the default branch, so segmentStyle has no effect on
			// the drawable.
			switch (segmentStyle) {
			default:
				this.setBackgroundResource(R.drawable.ff);
				break;
			}
		}

		public void setMiddleBackground() {

			switch (segmentStyle) {
			default:
				this.setBackgroundResource(R.drawable.fb);
				break;
			}
		}

		public void setLastBackground() {

			switch (segmentStyle) {
			default:
				this.setBackgroundResource(R.drawable.fj);
				break;
			}
		}
	}
}
