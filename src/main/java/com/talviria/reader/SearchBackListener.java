/*
 * Stop-search callback: after the running search has stopped, it logs a back-button message and
 * returns to the book through returnToBook.
 */
package com.talviria.reader;

import com.talviria.reader.bookactivity.StopSearchingListener;
import com.talviria.reader.helper.Log;

class SearchBackListener
        implements StopSearchingListener
{

    SearchBackListener(SearchBookActivity searchbookactivity)
    {
        activity = searchbookactivity;
    }

    @Override
    public void onSearchStopped()
    {
        Log.debug("SearchBookActivity", "Stopped Searching due to Back Button being pressed");
        activity.returnToBook();
    }

    final SearchBookActivity activity;
}
