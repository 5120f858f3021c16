/*
 * Stop-search callback created by SearchResultClickListener. After the running search has stopped,
 * it reads the result at the saved position, writes the saved word count into formatVersion, opens
 * the result in BookActivity, and finishes the search activity.
 */
package com.talviria.reader;

import android.content.Intent;
import android.widget.AdapterView;

import com.talviria.reader.bookactivity.SerializedSearchResult;
import com.talviria.reader.bookactivity.StopSearchingListener;

class SearchResultOpener
        implements StopSearchingListener
{

    SearchResultOpener(SearchResultClickListener searchresultclicklistener, AdapterView adapterview, int i, int j)
    {
        parent = searchresultclicklistener;
        view = adapterview;
        position = i;
        length = j;
    }

    @Override
    public void onSearchStopped()
    {
        Intent intent = new Intent(parent.activity, BookActivity.class);
        // The adapter view and position are captured at click time, but the item is read from what
        // the view holds when the stop completes.
        SerializedSearchResult serializedsearchresult = (SerializedSearchResult)view.getItemAtPosition(position);
        serializedsearchresult.formatVersion = length;
        intent.putExtra("bfr.key_search_result", serializedsearchresult);
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }

    final SearchResultClickListener parent;
    final AdapterView view;
    final int position;
    final int length;
}
