/*
 * Stands in for the gesture-imageview library (com.polites.android.GestureImageView, Jason Polites),
 * which no registry serves. A small ImageView that shows its bitmap fitted to the view, zooms it
 * around a point, pans it with a finger and zooms it with a pinch. It has only what
 * ImageZoomFragment calls: the obfuscated c(boolean), q(), r() and a(float, float, float) of the
 * shipped build are setSwapSides, getCenterX, getCenterY and zoomTo here.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView
{
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;

    /** The view is rotated a quarter turn, so the image is fitted with width and height swapped. */
    private boolean mSwapSides = false;
    /** Zoom on top of the fitted size (1 = fitted). */
    private float mScale = 1.0f;
    /** Where the image's centre is drawn, in view coordinates; NaN until first laid out. */
    private float mImageX = Float.NaN;
    private float mImageY = Float.NaN;

    private float mLastTouchX;
    private float mLastTouchY;

    public GestureImageView(Context context)
    {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoomTo(detector.getFocusX(), detector.getFocusY(), mScale * detector.getScaleFactor());
                invalidate();
                return true;
            }
        });
    }

    /** Tells the view whether it is turned a quarter or three-quarter turn (width and height swapped on screen). */
    public void setSwapSides(boolean swapSides)
    {
        mSwapSides = swapSides;
        updateMatrix();
    }

    /** Horizontal centre of the view. */
    public float getCenterX()
    {
        return getWidth() / 2.0f;
    }

    /** Vertical centre of the view. */
    public float getCenterY()
    {
        return getHeight() / 2.0f;
    }

    /** Sets the zoom (1 = fitted to the view) and keeps the image point under (x, y) in place. */
    public void zoomTo(float x, float y, float scale)
    {
        if (scale <= 0)
            return;
        if (Float.isNaN(mImageX))
        {
            mImageX = getCenterX();
            mImageY = getCenterY();
        }
        float factor = scale / mScale;
        mImageX = x + (mImageX - x) * factor;
        mImageY = y + (mImageY - y) * factor;
        mScale = scale;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        mScale = 1.0f;
        mImageX = Float.NaN;
        mImageY = Float.NaN;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        mImageX = w / 2.0f;
        mImageY = h / 2.0f;
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            mLastTouchX = event.getX();
            mLastTouchY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && !Float.isNaN(mImageX))
            {
                mImageX += event.getX() - mLastTouchX;
                mImageY += event.getY() - mLastTouchY;
                updateMatrix();
                invalidate();
            }
            mLastTouchX = event.getX();
            mLastTouchY = event.getY();
            break;
        default:
            break;
        }
        return true;
    }

    private void updateMatrix()
    {
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (d == null || viewWidth == 0 || viewHeight == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        if (Float.isNaN(mImageX))
        {
            mImageX = viewWidth / 2.0f;
            mImageY = viewHeight / 2.0f;
        }
        // Fit inside the view; turned sideways the image must fit the swapped box.
        float boxWidth = mSwapSides ? viewHeight : viewWidth;
        float boxHeight = mSwapSides ? viewWidth : viewHeight;
        float fit = Math.min(boxWidth / d.getIntrinsicWidth(), boxHeight / d.getIntrinsicHeight());
        float s = fit * mScale;
        mMatrix.reset();
        mMatrix.postTranslate(-d.getIntrinsicWidth() / 2.0f, -d.getIntrinsicHeight() / 2.0f);
        mMatrix.postScale(s, s);
        mMatrix.postTranslate(mImageX, mImageY);
        setImageMatrix(mMatrix);
    }
}
