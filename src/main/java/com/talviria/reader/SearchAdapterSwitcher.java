/*
 * Runs once the previous search has stopped. It replaces the activity's search adapter with either
 * an EPUB or a PDF text search adapter, records the new query, and then hands the intent to the
 * activity to continue handling.
 */
package com.talviria.reader;

import android.content.Intent;

import com.talviria.reader.bookactivity.EPubBookTextSearchAdapter;
import com.talviria.reader.bookactivity.PDFBookTextSearchAdapter;
import com.talviria.reader.bookactivity.StopSearchingListener;
import com.talviria.reader.data.Book;

class SearchAdapterSwitcher
        implements StopSearchingListener
{

    SearchAdapterSwitcher(SearchBookActivity searchbookactivity, int i, Book book1, String s, Intent intent1)
    {
        activity = searchbookactivity;
        searchType = i;
        book = book1;
        query = s;
        intent = intent1;
    }

    @Override
    public void onSearchStopped()
    {
        // searchType 0 selects the EPUB adapter, and any other value, such as 1, selects the PDF
        // adapter; both receive the current time in milliseconds.
        if(searchType == 0)
            activity.mAdapter = new EPubBookTextSearchAdapter(activity.mSruListener, activity, System.currentTimeMillis());
        else
            activity.mAdapter = new PDFBookTextSearchAdapter(activity.mSruListener, activity, System.currentTimeMillis());
        // mCurrentQuery is updated before postStopSearchHandleIntent is called, so the query is
        // already in place when that call runs.
        activity.mCurrentQuery = query;
        activity.postStopSearchHandleIntent(intent);
    }

    final SearchBookActivity activity;
    final int searchType;
    final Book book;
    final String query;
    final Intent intent;
}
