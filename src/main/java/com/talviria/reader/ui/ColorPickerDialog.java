/*
 * Color picker dialog built entirely in code: a preview strip, a hue wheel, an alpha bar and a
 * confirm button, stacked in a scrollable column. Touching or dragging on the wheel reads the
 * pixel under the finger from the wheel's drawing cache, stores it in color and repaints the
 * preview. The alpha bar darkens or lightens the wheel by drawing black or white over it, so each
 * sampled pixel already carries that shade.
 */
package com.talviria.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

/*
 This class provides a simple UI for choosing colors.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final String TAG = "ColorPickerDialog";
	OnColorChangedListener listener;
	/**
	 * Current choice: it starts as the constructor's color and is overwritten by each pixel
	 * sampled from the wheel.
	 */
	int color;
	private View colorPreview;
	ColorWheelView wheel;
	private SeekBar alphaBar;
	private Button confirmButton;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int color) {
		super(context);

		this.listener = listener;
		this.color = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sizes below are written in dp and multiplied by density. At density 2.0 the margins
		// become 20px and 60px, and the preview strip is 80px high.
		final float density = DisplayUtils.getDisplayMetrics2().density;
		
		// Set up the main container view
		ScrollView scrollView = new ScrollView(getContext());
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(container);
		// Set up the preview of the current color
		int layoutMargin = (int) (10.0f * density);
		int mainMargin = (int) (30.0f * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * density));
		params.topMargin = layoutMargin;
		params.leftMargin = mainMargin;
		params.rightMargin = mainMargin;
		colorPreview = new View(getContext());
		colorPreview.setLayoutParams(params);
		colorPreview.setBackgroundColor(color);
		container.addView(colorPreview);

		// Set up the wheel itself
		wheel = new ColorWheelView(getContext(), color);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = layoutMargin;
		params.leftMargin = layoutMargin;
		params.rightMargin = layoutMargin;
		wheel.setLayoutParams(params);
		container.addView(wheel);

		// Set up the alpha control
		alphaBar = new SeekBar(getContext());
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = layoutMargin;
		params.leftMargin = layoutMargin;
		params.rightMargin = layoutMargin;
		alphaBar.setLayoutParams(params);
		// The range runs from 0 to 560 and starts at the midpoint 280, where the wheel shows with
		// neither a black nor a white overlay.
		alphaBar.setMax(560);
		// Progress is set before any change listener is attached, so this starting value fires no
		// callback.
		alphaBar.setProgress(280);
		container.addView(alphaBar);
		
		// Set up the confirm button
		confirmButton = new Button(getContext());
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = layoutMargin;
		params.leftMargin = layoutMargin;
		params.rightMargin = layoutMargin;
		confirmButton.setLayoutParams(params);
		confirmButton.setText(App.loadString(R.string.iy));
		confirmButton.setOnClickListener(new ColorPickerOkListener(this));
		container.addView(confirmButton);
		
		// Set up actions for the controls
		alphaBar.setOnSeekBarChangeListener(new ColorPickerSeekBarListener(this));

		// Show the UI
		setContentView(scrollView);
		setTitle(App.loadString(R.string.ck));
	}

	class ColorWheelView extends View {
		private static final int DEFAULT_SIZE = 100;
		private static final int DEFAULT_RADIUS = 100;
		private static final float PI_FLOAT = 3.1415925F;
		private RectF bounds = new RectF();
		private Paint wheelPaint;
		private Paint shadePaint;
		private Paint highlightPaint;
		private int radius;
		private int verticalRadius;

		ColorWheelView(Context context, int color) {
			super(context);
			// onTouchEvent samples pixels from the drawing cache, so the cache has to stay
			// enabled.
			setDrawingCacheEnabled(true);
			radius = (int) ((DEFAULT_SIZE / 1.0f) * DisplayUtils.getDisplayMetrics2().density);
			verticalRadius = (int) ((DEFAULT_RADIUS / 1.0f) * DisplayUtils.getDisplayMetrics2().density);
			// Hue sweep centred on the origin, which onDraw moves to the middle of the view. The
			// first and last colors are equal, so the sweep closes without a seam.
			SweepGradient s = new SweepGradient(
					0, 0,
					new int[] { 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000 },
					null);

			wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			wheelPaint.setShader(s);
			wheelPaint.setStyle(Paint.Style.FILL);

			float strokeWidth = radius - wheelPaint.getStrokeWidth();

			shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadePaint.setColor(0xff000000);
			shadePaint.setStyle(Paint.Style.FILL);

			highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			highlightPaint.setColor(0xffffffff);
			highlightPaint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Progress below 255 draws black at alpha 255 minus progress. Progress above 305 draws
			// white at alpha progress minus 305. Between 255 and 305 neither is drawn. Example:
			// progress 100 gives a black overlay of alpha 155, and progress 560 gives fully opaque
			// white.
			int alpha = alphaBar.getProgress();
			int shade = Math.max(0, 255 - alpha);
			int highlight = Math.max(0, alpha - 305);
			shadePaint.setAlpha(shade);
			highlightPaint.setAlpha(highlight);
			
			// A new Paint has stroke width 0, so the oval's half-size equals radius and the disc
			// fills the whole view.
			float strokeWidth = radius - wheelPaint.getStrokeWidth();
			canvas.translate(radius, radius);
			bounds.set(-strokeWidth, -strokeWidth, strokeWidth, strokeWidth);
			canvas.drawOval(bounds, wheelPaint);
			if (shade > 0) {
				canvas.drawOval(bounds, shadePaint);
			}
			if (highlight > 0) {
				canvas.drawOval(bounds, highlightPaint);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ignores the parent's constraints and always asks for 2 × radius by 2 ×
			// verticalRadius pixels.
			setMeasuredDimension(radius * 2, verticalRadius * 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - radius;
			float y = event.getY() - verticalRadius;

			// ACTION_DOWN has no break, so after invalidating the wheel it falls through to the
			// sampling code it shares with ACTION_MOVE. Other actions do nothing but are still
			// consumed by returning true.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					wheel.invalidate();
				} catch (Exception e) {
					Log.errorWithException(TAG, "[ColorPickerView.onTouchEvent] Error updating custom color.", e);
				}
			case MotionEvent.ACTION_MOVE:
				try {
					Bitmap bitmap = this.getDrawingCache();
					// Samples the cached rendering, overlays included. A touch outside the bitmap
					// makes getPixel throw; the catch only logs it, and color keeps its old value.
					int pixel = bitmap.getPixel((int) event.getX(), (int) event.getY());
					color = pixel;

					colorPreview.setBackgroundColor(color);
					invalidate();
				} catch (Exception e) {
					Log.errorWithException(TAG, "[ColorPickerView.onTouchEvent] Error updating custom color.", e);
				}
			}
			return true;
		}
	}

}
