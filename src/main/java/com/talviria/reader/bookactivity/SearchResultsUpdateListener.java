/*
 * Callbacks for reporting changed search results and a finished search.
 */
package com.talviria.reader.bookactivity;

public interface SearchResultsUpdateListener {
	
	public void onResultsChanged();
	
	public void onSearchFinished();

}
