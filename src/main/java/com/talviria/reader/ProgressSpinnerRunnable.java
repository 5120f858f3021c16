/*
 * Runnable that applies a visibility, fixed at construction, to the search activity's
 * indeterminate progress bar.
 */
package com.talviria.reader;

class ProgressSpinnerRunnable
        implements Runnable
{

    ProgressSpinnerRunnable(SearchBookActivity searchbookactivity, boolean flag)
    {
        activity = searchbookactivity;
        visible = flag;
    }

    @Override
    public void run()
    {
        activity.setSupportProgressBarIndeterminateVisibility(visible);
    }

    final SearchBookActivity activity;
    final boolean visible;
}
