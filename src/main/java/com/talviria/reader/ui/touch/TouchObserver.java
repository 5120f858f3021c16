package com.talviria.reader.ui.touch;

import android.view.MotionEvent;

/**
 * Told about every touch event a page image receives while touch is enabled.
 */
public interface TouchObserver {
    /**
     * @return true when the observer consumed the event
     */
    public boolean onImageTouch(TouchImageView view, MotionEvent event);
}
