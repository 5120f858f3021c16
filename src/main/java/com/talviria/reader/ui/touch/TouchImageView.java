package com.talviria.reader.ui.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.PageView;
import com.talviria.reader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Image of one rendered page. While touch is enabled it takes the touches itself: two fingers
 * pinch-zoom the page (1x to 4x) and one finger pans a zoomed page. Observers are told about
 * every touch and every zoom change. While touch is disabled it ignores touches, so they reach
 * the page switcher.
 */
public class TouchImageView extends ImageView {
    private static final String TAG = "TouchImageView";
    private static final float MAX_SCALE = 4.0f;

    private final PageView owner;
    private final List<TouchObserver> touchObservers = new ArrayList<TouchObserver>();
    private final List<ZoomObserver> zoomObservers = new ArrayList<ZoomObserver>();
    private final Matrix matrix = new Matrix();

    private boolean touchEnabled = false;
    private boolean fitToScreen = true;
    private float scale = 1.0f;
    private final PointF position = new PointF(0, 0);

    // pinch and pan state
    private float startDistance;
    private float startScale;
    private final PointF last = new PointF();
    private boolean pinching = false;

    public TouchImageView(Context context, PageView owner) {
        super(context);
        this.owner = owner;
        // CENTER shows the page unscaled and centred at scale 1; applyMatrix switches to MATRIX
        // once zoomed.
        setScaleType(ScaleType.CENTER);
    }

    public void addTouchObserver(TouchObserver observer) {
        // Null and duplicate observers are ignored, so each observer is called at most once per
        // event.
        if (observer != null && !touchObservers.contains(observer)) {
            touchObservers.add(observer);
        }
    }

    public void removeTouchObserver(TouchObserver observer) {
        touchObservers.remove(observer);
    }

    public void addZoomObserver(ZoomObserver observer) {
        if (observer != null && !zoomObservers.contains(observer)) {
            zoomObservers.add(observer);
        }
    }

    public void removeZoomObserver(ZoomObserver observer) {
        zoomObservers.remove(observer);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        // Leaving touch mode returns the page to its fitted size.
        if (!enabled) {
            resetZoom();
        }
    }

    /**
     * A fitted page shows unzoomed; while not fitted, the current zoom is kept.
     */
    public void setFitToScreen(Boolean fit) {
        // Null counts as not fitted.
        fitToScreen = fit != null && fit.booleanValue();
        if (fitToScreen) {
            resetZoom();
        }
    }

    /**
     * The displayed width of the page in pixels at the current zoom.
     */
    public int getCurrentZoom() {
        Drawable d = getDrawable();
        // This is a width in pixels, not a factor. For example, a 600 px wide page at scale 1.5
        // gives 900.
        return d == null ? 0 : Math.round(d.getIntrinsicWidth() * scale);
    }

    /**
     * The displayed height of the page in pixels at the current zoom.
     */
    public int getMinZoom() {
        Drawable d = getDrawable();
        return d == null ? 0 : Math.round(d.getIntrinsicHeight() * scale);
    }

    public boolean isZoomed() {
        // Scale is clamped to at least 1, so anything above 1 means zoomed.
        return scale > 1.0f;
    }

    /**
     * Offset of the image's top-left corner from its unzoomed place, in pixels.
     */
    public PointF getImagePosition() {
        // Returns a copy, so callers cannot move the image through it.
        return new PointF(position.x, position.y);
    }

    /**
     * Night mode shows the page inverted.
     */
    public void refreshSettings(int nightMode) {
        Log.debug(TAG, "refreshSettings " + nightMode);
        // The argument is only logged; inversion follows BookSettings.
        if (BookSettings.getInstance().nightMode) {
            setColorFilter(DisplayUtils.getInvertFilter());
        } else {
            clearColorFilter();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning false lets the touch fall through to the page switcher.
            return false;
        }
        boolean consumed = false;
        // The list is copied so observers can remove themselves while being called. |= does not
        // short-circuit, so every observer sees the event even after one consumes it.
        for (TouchObserver observer : new ArrayList<TouchObserver>(touchObservers)) {
            consumed |= observer.onImageTouch(this, event);
        }
        if (consumed) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startScale = scale;
                    // Fingers closer than 10 px start no pinch, which keeps the divisor in
                    // ACTION_MOVE away from zero.
                    pinching = startDistance > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    // For example, start scale 1 and start distance 200 px, now 300 px, gives 1.5.
                    // The result is then clamped to 1 through 4.
                    float newScale = startScale * distance(event) / startDistance;
                    setZoom(Math.max(1.0f, Math.min(MAX_SCALE, newScale)));
                } else if (!pinching && isZoomed()) {
                    // The offset grows by the step since the last point and has no bounds, so a
                    // page can be panned off screen.
                    position.offset(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                // The remaining finger continues the pan from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        // The gesture is kept even when nothing changed, so later events of it still arrive here.
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void resetZoom() {
        position.set(0, 0);
        setZoom(1.0f);
    }

    private void setZoom(float newScale) {
        // Observers are told only when the scale actually differs.
        boolean changed = newScale != scale;
        scale = newScale;
        if (scale == 1.0f) {
            // Returning to scale 1 also drops the pan offset.
            position.set(0, 0);
        }
        applyMatrix();
        if (changed) {
            for (ZoomObserver observer : new ArrayList<ZoomObserver>(zoomObservers)) {
                observer.onZoomChanged(this, scale);
            }
        }
    }

    private void applyMatrix() {
        if (scale == 1.0f) {
            setScaleType(ScaleType.CENTER);
        } else {
            Drawable d = getDrawable();
            float w = d == null ? 0 : d.getIntrinsicWidth();
            float h = d == null ? 0 : d.getIntrinsicHeight();
            // Zoom around the middle of the view, then move by the pan offset.
            matrix.reset();
            // Order matters: centre the drawable, scale about the view's middle, then pan. For
            // example, a 1000 px view and an 800 px page at scale 2 put the left edge at 500 - 2 *
            // (500 - 100) = -300.
            matrix.postTranslate((getWidth() - w) / 2f, (getHeight() - h) / 2f);
            matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            matrix.postTranslate(position.x, position.y);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        invalidate();
    }
}
