package com.talviria.reader.bookactivity;

import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.data.SearchResultsCallback;

/**
 * Searches chunk by chunk until a hit, a stop, or the end of the book.
 */
class EPubSearchCallback implements SearchResultsCallback
{
	final EPubSearchRunnable outer;
	
	EPubSearchCallback( EPubSearchRunnable outerin )
	{
		this.outer = outerin;
	}
	
	@Override
	public void onSearchResult(RMLocationRange range)
	{
		if( range!=null )
		{
			// We got search results, defer callback to owner
			outer.callback.onSearchResult(range);
		}
		else
		{
			// Search results were null (either stopped or end of doc)
			// Either continue searching or send null results to our owner
			boolean keep_searching = true;
			synchronized (this)
			{
				// Note that this locks the callback instance, not the adapter.
				if (outer.adapter.stopRequested)
				{
					keep_searching = false;
				}
			}
			
			// idle becomes true once no range is left to search.
			if( keep_searching==true && outer.adapter.idle==false)
			{
				// Keep it moving! Search again
				outer.adapter.doSearchOnUiThread(outer.query, outer.flags, this);
			}
			else
			{
				// Our search thread found null, it should send it back
				outer.callback.onSearchResult(null);
			}
		} // range!=null
	}
}
