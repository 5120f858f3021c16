/*
 * Runnable that hides the activity's floating fragment list and then clears
 * mIsFloatingListShowing, so the flag matches the hidden state.
 */
package com.talviria.reader;

class HideFloatingListRunnable2
        implements Runnable
{

    HideFloatingListRunnable2(SherlockFragmentAlertActivity sherlockfragmentalertactivity)
    {
        activity = sherlockfragmentalertactivity;
    }

    @Override
    public void run()
    {
        activity.hideFloatingFragmentList();
        activity.mIsFloatingListShowing = false;
    }

    final SherlockFragmentAlertActivity activity;
}
