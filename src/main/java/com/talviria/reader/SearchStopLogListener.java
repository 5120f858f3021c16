/*
 * Stop-search callback that only writes a debug line saying the search stopped because of the back
 * button; it takes no other action.
 */
package com.talviria.reader;

import com.talviria.reader.bookactivity.StopSearchingListener;
import com.talviria.reader.helper.Log;

class SearchStopLogListener
        implements StopSearchingListener
{

    SearchStopLogListener(SearchBookActivity searchbookactivity)
    {
        activity = searchbookactivity;
    }

    @Override
    public void onSearchStopped()
    {
        Log.debug("SearchBookActivity", "Stopped Searching due to Back Button being pressed");
    }

    final SearchBookActivity activity;
}
