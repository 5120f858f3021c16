/*
 * Switches a horizontal LinearLayout to vertical when the text of its first child, a TextView,
 * does not fit that child's measured width. LinearLayout does the measuring. The check runs after
 * every layout pass. Once the layout is vertical the condition cannot fire again, so the change
 * only goes one way.
 */
package com.talviria.reader.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviria.reader.helper.Log;

public class AutofitHeaderLayout extends LinearLayout {
	private static final String TAG = "AutofitHeaderLayout";
	private int lastWidth = 0;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.lastWidth = widthMeasureSpec;
	}

	@TargetApi(11)
	public AutofitHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutofitHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutofitHeaderLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View child = this.getChildAt(0);
		if (child instanceof TextView) {
			TextView tv = (TextView) child;
			int fieldWidth = tv.getMeasuredWidth();

			String text = tv.getText().toString();
			// Measured with the TextView's own paint, so text size and
			// typeface of the child enter the width.
			int textLen = Math.round(tv.getPaint().measureText(text));
			Log.error(TAG, "textLen(" + textLen + ") > fieldWidth(" + fieldWidth + ")? " + 
					" MODE(" + (this.getOrientation() == HORIZONTAL ? "H" : "V") + ")");
			// Example: text measuring 180px in a field measured at 120px flips the orientation.
			// The second super.onLayout call, forced with changed=true, then places the children
			// under the vertical rule within the same bounds.
			if (textLen > fieldWidth && this.getOrientation() == HORIZONTAL) {
				Log.error(TAG, "RESETTING AutofitHeaderLayout to VERTICAL");
				this.setOrientation(VERTICAL);
				super.onLayout(true, l, t, r, b);
			}
		} else {
			Log.error(TAG, "HEADER WASN'T A TEXTVIEW!!");
		}
	}
	
}
