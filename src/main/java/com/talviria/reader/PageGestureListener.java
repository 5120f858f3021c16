package com.talviria.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Page gestures: a confirmed single tap turns the page or toggles the controls, a horizontal
 * fling turns the page, a long press starts a selection and a double tap opens an image in the
 * zoom layer.
 */
final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * In view pixels; for example, a 40-pixel swipe is too short to turn the page.
     */
    private static final int MIN_FLING_DISTANCE = 50;

    final BookActivity activity;

    PageGestureListener(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The down event is always claimed so the rest of the gesture reaches this listener.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.handleTap((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        activity.showImageZoom((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may be missing, and then the fling is ignored.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        // Only mainly horizontal swipes turn the page; a swipe to the left goes forward.
        if (Math.abs(dx) > MIN_FLING_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (dx < 0) {
                activity.pageTurnLeft();
            } else {
                activity.pageTurnRight();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        activity.startSelection((int) e.getX(), (int) e.getY());
    }
}
