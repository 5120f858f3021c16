/*
 * Passes each accessor of the wrapped MotionEvent straight through. The constructor is protected,
 * so instances come from wrap() or from subclasses.
 */
package com.talviria.reader.ui.touch;

import android.view.MotionEvent;

/**
 * Thin wrapper around a MotionEvent that exposes the multi-touch accessors under one API.
 */
public class WrapMotionEvent {
    protected final MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }

    public int getPointerCount() {
        return event.getPointerCount();
    }

    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    /**
     * pointerIndex ranges from 0 to getPointerCount() - 1 and is not a pointer id; getPointerId
     * maps an index to its id.
     */
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
