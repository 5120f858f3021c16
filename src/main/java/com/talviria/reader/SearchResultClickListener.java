/*
 * Opens the book at a tapped search result. If a search is still running, it first stops that
 * search and leaves the opening to SearchResultOpener. Otherwise it builds the BookActivity intent
 * here and finishes the search activity.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talviria.reader.bookactivity.SerializedSearchResult;

class SearchResultClickListener implements android.widget.AdapterView.OnItemClickListener
{

    SearchResultClickListener(SearchBookActivity searchbookactivity)
    {
        activity = searchbookactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // j is the number of whitespace-separated words in the current query; "the old  man" gives
        // 3. The value is stored in the result's formatVersion.
        int j = activity.mCurrentQuery.split("\\s+").length;
        // While a search runs, the position and word count are captured in the opener, and the
        // opener reads them once stopRunningSearch reports the stop.
        if(activity.mAdapter.isSearchRunning())
        {
            SearchResultOpener searchresultopener = new SearchResultOpener(this, adapterview, i, j);
            activity.mAdapter.stopRunningSearch(searchresultopener);
        } else
        {
            if(App.getLibrary() != null && App.getLibrary().getCurrentBook() != null)
                App.getLibrary().getCurrentBook().getFormat();
            Intent intent = new Intent(activity, BookActivity.class);
            intent.putExtra("bfr.key_do_reload", true);
            // The result object is taken from the adapter view at the tapped position and modified
            // in place before it is put into the intent.
            SerializedSearchResult serializedsearchresult = (SerializedSearchResult)adapterview.getItemAtPosition(i);
            serializedsearchresult.formatVersion = j;
            intent.putExtra("bfr.key_search_result", serializedsearchresult);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    final SearchBookActivity activity;
}
