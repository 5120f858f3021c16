/*
 * Routes touches on the page between widget hit detection, text selection and the gesture
 * detector. Every event is logged and checked for widget hits. An up event is passed to
 * handleActionUp, and a move during selection extends the selection. Events reach mGestureDetector
 * only when no selection or selector drag is in progress, and only then is an event outside
 * selection consumed.
 */
package com.talviria.reader;

import android.view.MotionEvent;
import android.view.View;

import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

final class PageTouchListener implements View.OnTouchListener {
    final BookActivity activity;

    PageTouchListener(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.debug("BookActivity", "[mPageTouchListener.onTouch] " + event.getX() + " "
                + event.getY() + " ACTION[" + event.getAction() + "] " + event.getActionIndex()
                + " " + event.getEdgeFlags());
        Dump.dumpMotionEvent("BookActivity onTouchListener", event);
        try {

            activity.handleWidgetHitDetect((int) event.getX(), (int) event.getY());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Captured before handleActionUp runs, so the check below reflects the selection
                // state at the moment of release; an up that ends a selection is consumed.
                boolean wasSelecting = activity.mSelecting;
                activity.handleActionUp((int) event.getX(), (int) event.getY());
                if (wasSelecting) {
                    return true;
                }
            }
            if (activity.mSelecting) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        activity.mWordSelected = false;
                        activity.markSelectionContinue((int) event.getX(), (int) event.getY());
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions above fall through to this point, so the gesture detector still gets the
        // event when nothing is being selected or dragged.
        if (!activity.mSelecting && !activity.mIsDraggingStartSelector &&
                !activity.mIsDraggingEndSelector) {
            activity.mGestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }
}
