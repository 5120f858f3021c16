/*
 * RadioButton that passes the platform buttonStyle attribute as its default style in every
 * constructor, including the one given its own defStyle.
 */
package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ImageRadioButton extends RadioButton
{
	public ImageRadioButton(Context context)
	{
		this(context, null);
	}

	public ImageRadioButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ImageRadioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, android.R.attr.buttonStyle);
	}
}
