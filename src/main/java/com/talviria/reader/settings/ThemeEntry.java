/*
 * Draws one row of the theme list: a title and a checkmark inflated from a layout, over a
 * GradientDrawable that onDraw paints in the row's color. The caller chooses the corner shape. The
 * two-argument constructor rounds the top corners, while setAllCornersSquare and
 * setBottomCornersRounded reshape the same drawable for middle and last rows. Rows reshaped by
 * those two calls also draw a line along their top edge in the row color. Only the two-argument
 * constructor creates the child views and the drawable, so the setters and onDraw depend on it.
 */
package com.talviria.reader.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviria.reader.R;

// --------------------------------------------------------------------------------
// class ThemeEntry
// --------------------------------------------------------------------------------
public class ThemeEntry extends LinearLayout
{
	private ImageView checkmarkView;
	private TextView titleView;
	private int backgroundColor;
	private int themeIndex;
	/**
	 * Stays true until one of the reshaping calls clears it; when it is false, onDraw draws the
	 * top line.
	 */
	Boolean hideTopDivider = true;
	/**
	 * Screen density, used to turn the dp sizes of radii and lines into pixels.
	 */
	float density;
	GradientDrawable background;
	
	// --------------------------------------------------------------------------------
	public ThemeEntry(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// LinearLayout skips onDraw by default; clearing this flag makes the custom drawing in
		// onDraw run.
		setWillNotDraw(false);
		
		//Inflate our custom view markup
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bb, this);
    	
		//Capture handles to widgets
		titleView = (TextView) findViewById(R.id.fe);
		checkmarkView = (ImageView) findViewById(R.id.fd);
		
		//Set up sizes of rounded corners and stroke
		background = (GradientDrawable) context.getResources().getDrawable(R.drawable.eS);
			
		density = getContext().getResources().getDisplayMetrics().density;
		
		float stroke = 0.1f;
		// Radii are in pixels, so 10 dp at density 2 is 20 px, and 0.1 px is effectively square.
		// The array lists x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the top corners are rounded here. mutate gives this row its own drawable state, so
		// changing it does not alter other users of the same resource.
		float radius = 10.0f * density;
		((GradientDrawable) background.mutate()).setCornerRadii(new float[] {radius, radius, radius, radius, stroke, stroke, stroke, stroke});
		background.setColor(0xFFFFFFFF);   								//Initially set to WHITE...
	
		setWillNotDraw(false);
	}

	// --------------------------------------------------------------------------------
	public ThemeEntry(Context context)
	{
		super(context);
		
		setWillNotDraw(false);
	}

	// --------------------------------------------------------------------------------
	public void setTitle(String title)
	{
		titleView.setText(title);
    }
	
	// --------------------------------------------------------------------------------
	//Note: first, we set the colors inside of the background gradient drawable, which 
	//repaints the outside of the rounded rectangle...  We also keep the LinearLayout 
	//"real" background color intact, since this is what is drawn between the rounded
	//corners of the background gradient drawable...
	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		// Also stored for the top line, which onDraw paints in this color.
		this.backgroundColor = backgroundColor;
	    background.setColor(backgroundColor);
     }
	
	// --------------------------------------------------------------------------------
	public void setTitleColor(int titleColor)
	{
		titleView.setTextColor(titleColor);
    }
	
	// --------------------------------------------------------------------------------
	public void setAllCornersSquare()
	{
		hideTopDivider = false;
		
		float stroke = 0.1f;
		float radius = stroke;
		// All corners get 0.1 px, so the row looks square, and invalidate redraws it with the new
		// shape.
		background.setCornerRadii(new float[] {radius, radius, radius, radius, stroke, stroke, stroke, stroke});
		invalidate();
	}
	
	// --------------------------------------------------------------------------------
	public void setBottomCornersRounded()
	{
		hideTopDivider = false;
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float scale = metrics.density;
		
		float stroke = 0.1f;
		float radius = 10.0f * scale;
		// Rounds only the bottom-right and bottom-left corners, to 10 dp; the new shape appears on
		// the next redraw.
		background.setCornerRadii(new float[] {stroke, stroke, stroke, stroke, radius, radius, radius, radius});
	}
	
	// --------------------------------------------------------------------------------
	public void setCheckmarkVisible(boolean visible)
	{
		// GONE removes the checkmark from the layout instead of leaving an empty gap.
		if (visible)
			checkmarkView.setVisibility(View.VISIBLE);
		else
			checkmarkView.setVisibility(View.GONE);
		invalidate();
	}

	// --------------------------------------------------------------------------------
	public void setThemeIndex(int themeIndex)
	{
		this.themeIndex = themeIndex;
	}

	// --------------------------------------------------------------------------------
	public int getThemeIndex()
	{
		return themeIndex;
	}

	// --------------------------------------------------------------------------------
	@Override
	public void invalidate(Rect dirty)
	{
		// Both partial-invalidate overloads redraw the whole view, so the clip used in onDraw is
		// not narrowed to a sub-rectangle.
		super.invalidate();
	}
	
	// --------------------------------------------------------------------------------
	@Override
	public void invalidate(int l, int t, int r, int b)
	{
		super.invalidate();
	}

	// --------------------------------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	
		Rect clip =  canvas.getClipBounds();
		
		// The drawable takes the clip bounds, which cover the full row after a whole-view
		// invalidate.
		background.setBounds(clip);
		background.draw(canvas);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
	    paint.setColor(backgroundColor);
	    // The top line is 2 dp wide and drawn in the row color.
	    paint.setStrokeWidth(2.0f * density);
    
	    int width = canvas.getWidth();

	    // The line runs along y=0 from 1 dp to 10 dp short of the right edge. For example, with a
	    // width of 600 px and density 2 it runs from 2 px to 580 px.
	    if (!hideTopDivider)
	    	canvas.drawLine(1.0f * density, 0.0f, width - (10.0f * density), 0.0f, paint);
	
	}
}
