/*
 * Stop-search callback: once the previous search has stopped, it hides the given text view, starts
 * a new search for mCurrentQuery with the stored request id, and shows the spinner.
 */
package com.talviria.reader;

import android.widget.TextView;

import com.talviria.reader.bookactivity.StopSearchingListener;

class SearchRestartListener
        implements StopSearchingListener
{

    SearchRestartListener(SearchBookActivity searchbookactivity, TextView textview, long l)
    {
        activity = searchbookactivity;
        view = textview;
        requestId = l;
    }

    @Override
    public void onSearchStopped()
    {
        view.setVisibility(TextView.GONE);
        // It reads mAdapter and mCurrentQuery when the stop completes, not when this listener was
        // created.
        activity.mAdapter.doSearch(activity.mCurrentQuery, requestId);
        activity.showProgressSpinner(true);
    }

    final SearchBookActivity activity;
    final TextView view;
    final long requestId;
}
