/*
 * After a search stops, it clears the stored search results, saves the adapter's current results
 * for the library's current book, and then closes the result store.
 */
package com.talviria.reader;

import com.talviria.reader.bookactivity.StopSearchingListener;
import com.talviria.reader.data.Book;

class SearchResultsRefreshListener
        implements StopSearchingListener
{

    SearchResultsRefreshListener(SearchBookActivity searchbookactivity)
    {
        activity = searchbookactivity;
    }

    @Override
    public void onSearchStopped()
    {
        Book book = App.getLibrary().getCurrentBook();
        activity.mSearchResults.clearSearchResults();
        activity.mSearchResults.saveSearchResults(activity.mAdapter.getSearchResults().getResults(), book);
        // close comes last, so both the clear and the save run before the store is closed.
        activity.mSearchResults.close();
    }

    final SearchBookActivity activity;
}
