package com.talviria.reader;

import com.talviria.reader.fragment.ValueSelectFragment;

/**
 * Listener that forwards calls to another listener and closes window.
 */
class ValueSelectForwarder implements ValueSelectFragment.OnValueSelectedListener {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Listener to forward to. */
    final ValueSelectFragment.OnValueSelectedListener listener;

    /**
     * Creates a new forwarder.
     * @param activity Parent activity.
     * @param listener Listener to forward to.
     */
    ValueSelectForwarder(FragmentAlertActivity activity, ValueSelectFragment.OnValueSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void onValueSelected(int i, String s) {
        // The list is closed and its flag cleared before forwarding, so the listener sees the list
        // already hidden.
        activity.hideFloatingFragmentList();
        activity.mIsFloatingListShowing = false;
        listener.onValueSelected(i, s);
    }
}
