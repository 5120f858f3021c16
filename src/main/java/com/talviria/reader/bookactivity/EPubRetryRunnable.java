package com.talviria.reader.bookactivity;

import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.App;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.TOCItem;

/**
 * On the UI thread, adds a hit to the list and starts the next search or ends it.
 */
class EPubRetryRunnable implements Runnable
{
	final EPubRetryCallback outer;
	final RMLocationRange range;
	
	EPubRetryRunnable( EPubRetryCallback outerin, RMLocationRange rangein )
	{
		this.outer = outerin;
		this.range = rangein;
	}
	
	@Override
	public void run()
	{
		if( range==null )
		{
			Log.verbose("EPubBookTextSearchAdapter","[retrycallback] Got call up - null");
		}
		else
		{
			Log.verbose("EPubBookTextSearchAdapter","[retrycallback] Got call up - "+
				range.getStart().getPagePosition());
		}
		
		Log.verbose("EPubBookTextSearchAdapter","[retrycallback] Checking keepSearching");
		
		// Check whether a stop was requested
		boolean keepSearching = true;
		// Locks the runnable itself, not the adapter.
		synchronized (this)	
		{
			if (outer.adapter.stopRequested)
			{
				keepSearching = false;
			}
		}
		
		// Possibly keep on searching
		if (keepSearching)
		{
			Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] keepSearching");
			
			// If there was a search range returned, add the item
			if( range != null )
			{
				Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] adding to list - "+range.getStart().getPagePosition());
				
				// Add our new range to the UI list
				String		checksum	= AnalyticUtils.getBookChecksum(
						App.getLibrary().getCurrentBook());
				// The TOC array is reloaded for each hit to find its section title.
				outer.adapter.tocItems	= RMUtils.getCachedTOCArray(checksum);

				double key = range.getStart().getPagePosition();
				SerializedSearchResult result = new SerializedSearchResult();
				result.startPosition = key;
				result.endPosition = range.getEnd().getPagePosition();

				result.text = outer.adapter.buildHighlightedText(range);
				result.locationKey = key;

				TOCItem tocItem = 
					RMUtils.lazySearchTOCLookup(outer.adapter.tocItems, key, outer.adapter.documentHost);

				if (tocItem != null)
				{
					result.title = tocItem.title;
				}
				else
				{
					// An empty title stands in when no TOC entry covers the hit.
					result.title = "";
				}
				
				result.startBookmark = range.getStart().getBookmark();
				result.endBookmark = range.getEnd().getBookmark();
				
				// Add to results as we want UI to update
				outer.adapter.results.add(result);
			}
			
			// Always call notify data set changed
			Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] before notifyDataSetChanged");
			// Runs even without a hit so the list stays current.
			outer.adapter.notifyDataSetChanged();
			Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] after notifyDataSetChanged");
			
			// If we're not done
			if( outer.adapter.idle==false )
			{
				// Kick off the search again
				Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] running next search query");
				// Each search step schedules the next, so the loop runs until idle or stopped.
				outer.adapter.doSearchOffUi( outer.adapter.searchTerm, outer.adapter.searchFlags );
			}
			else
			{
				// We're at the end. Dismiss, revert all flags/listeners.
				Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] Mark search as stopped.. resume clicks, etc");
				outer.adapter.updateListener.onSearchFinished();

				outer.adapter.searchRunning = false;
				// Flags reset so a new search can start.
				outer.adapter.stopRequested = false;

				if ( outer.adapter.stopListener != null )
				{
					outer.adapter.stopListener.onSearchStopped();
					// The listener is one-shot and cleared after it runs.
					outer.adapter.stopListener = null;
				}
			}
			Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] after mIsSearchComplete check...");
		}
		else
		{
			Log.verbose("EPubBookTextSearchAdapter","[mSearchResultsCallback] Marking search complete");

			synchronized( outer.adapter )
			{
				// dismiss
				outer.adapter.updateListener.onSearchFinished();
			
				outer.adapter.searchRunning = false;

				// revert this since we did our job
				outer.adapter.stopRequested = false;
	
				// notify the stop listener if there is one
				if ( outer.adapter.stopListener != null )
				{
					outer.adapter.stopListener.onSearchStopped();
					outer.adapter.stopListener = null;
				}
			}
		}
	}
}
