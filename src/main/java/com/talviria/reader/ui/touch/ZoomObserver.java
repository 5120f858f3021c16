package com.talviria.reader.ui.touch;

/**
 * Told when the zoom of a page image changes; a scale of 1 means the page fits the screen again.
 */
public interface ZoomObserver {
    /**
     * Scale is always between 1 and 4, and the call comes only on a real change.
     */
    public void onZoomChanged(TouchImageView view, float scale);
}
