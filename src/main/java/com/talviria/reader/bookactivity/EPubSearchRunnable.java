package com.talviria.reader.bookactivity;

import com.talviria.reader.data.SearchResultsCallback;
import com.talviria.reader.helper.Log;

import java.util.EnumSet;

// Run the actual search off the UI thread
class EPubSearchRunnable implements Runnable
{
	/**
	 * Starts one step of an EPUB search and keeps going past empty chunks.
	 */
	final EPubBookTextSearchAdapter adapter;
	final SearchResultsCallback callback;
	final String query;
	final EnumSet flags;
	
	EPubSearchRunnable( EPubBookTextSearchAdapter adapterin, SearchResultsCallback callbackin, String in, EnumSet flagsin)
	{
		this.adapter = adapterin;
		this.callback = callbackin;
		this.query = in;
		this.flags = flagsin;
	}
	
	@Override
	public void run()
	{
		// Create a callback that's called when search results are ready
		SearchResultsCallback retryCallback = new EPubSearchCallback(this);
		
		// If we haven't bailed for some reason
		if(adapter.idle==false)
		{
			// Do the search and report to our retry callback
			adapter.doSearchOnUiThread(query, flags, retryCallback);
		}
		else
		{
			Log.verbose( "EPubBookTextSearchAdapter", "[runSearchOffUiThread] Returning Null.. exceeded bounds?!" );
			// Search already idle: report null to the owner.
			callback.onSearchResult(null);
		}
	}
}
