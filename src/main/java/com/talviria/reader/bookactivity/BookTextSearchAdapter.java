/*
 * Abstract list adapter contract for searching a book's text: starting, stopping and restoring a
 * search, and reporting whether one is running and what it found.
 */
package com.talviria.reader.bookactivity;

import android.widget.BaseAdapter;

public abstract class BookTextSearchAdapter extends BaseAdapter {

	private static final String TAG = "BookTextSearchAdapter";

	public abstract void stopRunningSearch(StopSearchingListener listener);
    public abstract void doSearch(String term, long timestamp);
    public abstract void stopSearch();
	public abstract void restoreSearch(String theTerm, SerializedSearchResults theResults); 
	
	public abstract boolean isSearchRunning();
	public abstract int getResultCount();
	public abstract SerializedSearchResults getSearchResults();
}
