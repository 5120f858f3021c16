/*
 * Wraps a value-selection listener for the floating list. On a pick it hides the list and clears
 * mIsFloatingListShowing before it passes the index and value on, so the wrapped listener already
 * sees the list as closed.
 */
package com.talviria.reader;

import com.talviria.reader.fragment.ValueSelectFragment;

class FloatingListSelectionForwarder implements ValueSelectFragment.OnValueSelectedListener {
    final SherlockFragmentAlertActivity activity;
    final ValueSelectFragment.OnValueSelectedListener listener;

    FloatingListSelectionForwarder(SherlockFragmentAlertActivity alertActivity, ValueSelectFragment.OnValueSelectedListener selectedListener) {
        activity = alertActivity;
        listener = selectedListener;
    }

    public void onValueSelected(int index, String value) {
        activity.hideFloatingFragmentList();
        activity.mIsFloatingListShowing = false;
        listener.onValueSelected(index, value);
    }
}
