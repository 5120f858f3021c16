package com.talviria.reader.bookactivity;

import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.data.SearchResultsCallback;
import com.talviria.reader.helper.Log;

import java.util.EnumSet;

/**
 * Searches one window of three position units next to the resume point.
 */
class EPubSearchTask implements Runnable
{
	final EPubBookTextSearchAdapter adapter;
	final EnumSet flags;
	final SearchResultsCallback callback;
	final String query;
	
	EPubSearchTask( EPubBookTextSearchAdapter adapterin, EnumSet flagsin, SearchResultsCallback callbackin, String query )
	{
		this.adapter = adapterin;
		this.flags = flagsin;
		this.callback = callbackin;
		this.query = query;
	}

	@Override
	public void run()
	{
		// These are the actual range locations we'll be searching on in this task
		RMLocation searchstartlocation, searchendlocation;
		
		// If true == the search set as "BACK" (i.e. SEARCH TO THE LEFT)
		if(true==flags.contains(RMDocumentHost.SearchFlags.BACK))
		{
			// Start at our start search location if we have one
			if( adapter.searchStartLocation!=null )
			{
				searchendlocation = adapter.searchStartLocation;
				
				// Move three location units backward
				double searchstartpos = searchendlocation.getPagePosition() - 3;
				
				// If we moved to a position before the book's start, 
				// truncate it to the beginning
				if ( searchstartpos < adapter.documentHost.getBeginningLocation().getPagePosition() )
				{
					// Clamped so the window never starts before the book's beginning.
					searchstartpos = adapter.documentHost.getBeginningLocation().getPagePosition();
				}
				
				// Generate the start location
				searchstartlocation =
					adapter.documentHost.getLocationFromPagePosition(searchstartpos);
			}
			
			// Start at our last page if we don't have a search location yet
			else
			{
				searchendlocation =
					adapter.documentHost.getEndLocation();
				
				// Move three location units backward
				double searchstartpos = searchendlocation.getPagePosition() - 3;
	
				// If we moved past the front of the doc
				if ( searchstartpos < adapter.documentHost.getBeginningLocation().getPagePosition() )
					searchstartpos = adapter.documentHost.getBeginningLocation().getPagePosition();
	
				// Find location of start pos
				searchstartlocation =
					adapter.documentHost.getLocationFromPagePosition(searchstartpos);
			}
			
			// If our start location is *after* our end location
			// we can't search in that direction anymore
			if( searchstartlocation.compareTo(searchendlocation) >= 0  )
			{
				// Mark idle
				adapter.idle = true;
				
				// Just callback to the owner saying nothing interesting is left
				callback.onSearchResult(null);
				return;
			} // if(start>=end)
		}
		
		// Search to the Right (NOT BACKWARD)
		else
		{
			// Start at our start search location if we have one
			if( adapter.searchStartLocation!=null )
			{
				searchstartlocation = adapter.searchStartLocation;
				
				// Move three location units forward
				double searchendpos = searchstartlocation.getPagePosition() + 3;
				
				// If we moved to a position past the book's end, 
				// truncate it to the end
				if ( searchendpos > adapter.documentHost.getEndLocation().getPagePosition() )
				{
					searchendpos = adapter.documentHost.getEndLocation().getPagePosition();
				}
				
				// Generate the end location
				searchendlocation =
					adapter.documentHost.getLocationFromPagePosition(searchendpos);
			}
			
			// Start at our first page if we don't have a search location yet
			else
			{
				searchstartlocation =
					adapter.documentHost.getBeginningLocation();
				
				// Move three location units forward
				double searchendpos = searchstartlocation.getPagePosition() + 3;
	
				// If we moved past the end of the doc
				if ( searchendpos > adapter.documentHost.getEndLocation().getPagePosition() )
					searchendpos = adapter.documentHost.getEndLocation().getPagePosition();
	
				// Find location of end pos
				searchendlocation =
					adapter.documentHost.getLocationFromPagePosition(searchendpos);
			}
			
			// If our start location is *after* our end location
			// if might be because we hit the end of the doc
			if( searchstartlocation.compareTo(searchendlocation) >= 0 )
			{
				// Mark idle
				Log.verbose( "EPubBookTextSearchAdapter","[doSearchOnUiThread] Marking Search as Complete!!");
				adapter.idle = true;

				// Just callback to the owner saying nothing interesting is left
				callback.onSearchResult( null );
				return;
			} // if(start>=end)
		}
		
		// Dispose the current range if we have one
		if ( adapter.currentRange != null )
			adapter.currentRange.dispose();

		// Generate the new location range
		adapter.currentRange = new RMLocationRange( searchstartlocation, searchendlocation,
				adapter.documentHost );
	
		// We have a good search range, search it!
		Log.verbose(
			"EPubBookTextSearchAdapter",
			"[doSearchOnUiThread] Searching From "
				+ searchstartlocation.getPagePosition() + " to "
				+ searchendlocation.getPagePosition() + " out of "
				+ adapter.documentHost.getEndLocation().getPagePosition() );
	
		// Do the actual search
		RMLocationRange range = null;
		range = adapter.documentHost.findText(adapter.currentRange, query, flags);
	
		Log.verbose( "EPubBookTextSearchAdapter", "[doSearchOnUiThread] Completed mDoc.findText..." );
	
		if ( range != null )
		{
			// We found a range, the next range to be searched next will begin
			// with the end of the range we found
			Log.error( "EPubBookTextSearchAdapter",
					"[doSearchOnUiThread] Found result at: " + range.getStart().getPagePosition() );
			// The next search resumes past this hit in the search direction, so it is not found again.
			adapter.searchStartLocation = flags.contains(RMDocumentHost.SearchFlags.BACK) ? range.getStart() : range.getEnd();
		}
		else
		{
			// Nothing found in this range, start the next search where the
			// range ends in the search direction
			adapter.searchStartLocation = flags.contains(RMDocumentHost.SearchFlags.BACK) ? searchstartlocation : searchendlocation;
		}
	
		// Callback to the owner who kicked off the search
		Log.verbose( "EPubBookTextSearchAdapter", "[doSearchOnUiThread] Returning "
				+ ( range == null ? "NULL" : "non null" ) + " result..." );
		callback.onSearchResult(range);
	}
}
