/*
 * Clears the EPUB search adapter's results and location state when a search stops, holding the
 * results lock, then refreshes the list.
 */
package com.talviria.reader.bookactivity;

import com.talviria.reader.helper.Log;

class EPubStopSearchListener implements StopSearchingListener
{
	final EPubBookTextSearchAdapter adapter;
	
	EPubStopSearchListener( EPubBookTextSearchAdapter adapterin )
	{
		this.adapter = adapterin;
	}

	@Override
	public void onSearchStopped()
	{
		synchronized(adapter.results)
		{
			Log.verbose("EPubBookTextSearchAdapter","Clearing Out Search Results!!!");
			adapter.results.clear();
			adapter.currentRange = null;
			// A null start makes EPubSearchTask restart from a document edge.
			adapter.searchStartLocation = null;
			adapter.notifyDataSetChanged();
		}
	}
}
