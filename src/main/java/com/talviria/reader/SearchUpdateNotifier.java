/*
 * Search listener for SearchBookActivity: it takes no action on incremental result changes, and
 * when a search finishes it posts an EmptyResultsRunnable to the activity's handler.
 */
package com.talviria.reader;

import com.talviria.reader.bookactivity.SearchResultsUpdateListener;

class SearchUpdateNotifier
        implements SearchResultsUpdateListener
{

    SearchUpdateNotifier(SearchBookActivity searchbookactivity)
    {
        activity = searchbookactivity;
    }

    @Override
    public void onResultsChanged()
    {
    }

    @Override
    public void onSearchFinished()
    {
        EmptyResultsRunnable emptyresultsrunnable = new EmptyResultsRunnable(this);
        // The empty-result check runs later on mHandler's thread, not inside this callback.
        activity.mHandler.post(emptyresultsrunnable);
    }

    final SearchBookActivity activity;
}
