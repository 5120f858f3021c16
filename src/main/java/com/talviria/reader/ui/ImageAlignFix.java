/*
 * ImageView that shifts the image by an offset chosen through setAlignment before applying the
 * image matrix. onDraw replaces ImageView's own drawing, so only the drawable is painted, shifted
 * by offsets computed from the scaled drawable size and the view size.
 */
package com.talviria.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talviria.reader.helper.Log;

/**
 * ImageView that shifts its drawable according to the chosen alignment before drawing it.
 */
public class ImageAlignFix extends ImageView {

	public static final int ALIGN_NONE             = -1;
	public static final int ALIGN_LEFT_TOP         = 1;
	public static final int ALIGN_LEFT_BOTTOM      = 3;
	public static final int ALIGN_CENTER_HORIZONTAL= 5;
	public static final int ALIGN_TOP              = 7;
	public static final int ALIGN_CENTER_VERTICAL  = 11;
	public static final int ALIGN_RIGHT_TOP        = 13;
	public static final int ALIGN_RIGHT_BOTTOM     = 17;
	public static final int ALIGN_BOTTOM           = 19;
	private static String TAG = "ImageAlignFix";
	/**
	 * Holds one of the ALIGN_ constants. Any other value matches no switch case and draws like
	 * ALIGN_NONE.
	 */
	private int alignment = ALIGN_NONE;
	
	public ImageAlignFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		alignment = ALIGN_NONE;
	}

	public ImageAlignFix(Context context, AttributeSet attrs) {
		super(context, attrs);
		alignment = ALIGN_NONE;
	}

	public ImageAlignFix(Context context) {
		super(context);
		alignment = ALIGN_NONE;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			Matrix matrix = getImageMatrix();

			// The matrix's scale entries give the drawable's on-screen size. Its translation
			// entries are left to the matrix itself when it is concatenated.
			float[] values = new float[9];
			matrix.getValues(values);

			int height = getHeight();
			float drawableHeight = drawable.getIntrinsicHeight();
			drawableHeight = drawableHeight * values[Matrix.MSCALE_Y];
			// Half the difference between the scaled drawable height and the view height; it is
			// negative when the image is shorter. Example: a 100px drawable at scale 1 in a 300px
			// view gives -100.
			float ImgMidSpacingVertical = (drawableHeight - height) / 2;

			int width = getWidth();
			float drawableWidth = drawable.getIntrinsicWidth();
			drawableWidth = drawableWidth * values[Matrix.MSCALE_X];
			float ImgMidSpacingHoriziontal = (drawableWidth - width) / 2;

			int saveCount = canvas.getSaveCount();
			// Saving and later restoring keeps the alignment offset and the image matrix out of
			// any later drawing on the same canvas.
			canvas.save();

			// The offset is applied before concat, so it is in view pixels and the image matrix
			// does not scale it.
			switch (alignment) {
			case ALIGN_NONE:
				break;

			case ALIGN_LEFT_TOP:
				canvas.translate(getPaddingLeft(), -ImgMidSpacingVertical);
				break;

			case ALIGN_LEFT_BOTTOM:
				canvas.translate(getPaddingLeft(), ImgMidSpacingVertical);
				break;

			case ALIGN_CENTER_HORIZONTAL:
				canvas.translate(ImgMidSpacingHoriziontal, ImgMidSpacingVertical);
				break;

			case ALIGN_TOP:
				canvas.translate(ImgMidSpacingHoriziontal, getPaddingTop());
				break;

			case ALIGN_CENTER_VERTICAL:
				canvas.translate(ImgMidSpacingHoriziontal, -ImgMidSpacingVertical);
				break;

			case ALIGN_RIGHT_TOP:
				canvas.translate(-ImgMidSpacingHoriziontal, -ImgMidSpacingVertical);
				break;

			case ALIGN_RIGHT_BOTTOM:
				canvas.translate(-ImgMidSpacingHoriziontal, ImgMidSpacingVertical);
				break;

			case ALIGN_BOTTOM:
				canvas.translate(ImgMidSpacingHoriziontal, -ImgMidSpacingVertical);
				break;
			}

			if (matrix != null) {
				canvas.concat(matrix);
			}
			
			try	{
				drawable.draw(canvas);
				canvas.restoreToCount(saveCount);
			} catch (RuntimeException e) {
				Log.errorWithException(TAG, "Failed to write our new image to the canvas...", e);
			}
		}
	}
}
