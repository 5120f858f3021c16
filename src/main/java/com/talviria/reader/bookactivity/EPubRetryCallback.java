package com.talviria.reader.bookactivity;

import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.App;
import com.talviria.reader.data.SearchResultsCallback;

// Callback from our search; the result is handled
// by a Runnable posted with a short delay
class EPubRetryCallback implements SearchResultsCallback
{
	/**
	 * Hands each result to the UI thread after a short delay.
	 */
	final EPubBookTextSearchAdapter adapter;
	
	EPubRetryCallback( final EPubBookTextSearchAdapter adapterin)
	{
		this.adapter = adapterin;
	}
	
	@Override
	public void onSearchResult(final RMLocationRange range)
	{
		// Do the search list update and if necessary, 
		// keep searching
		// Post this runnable on a delay of 10ms
		App.runOnUiThread(
			new EPubRetryRunnable( this, range ), 10 );
	}
}
