/*
 * Resets the PDF search adapter when a search stops: empties its results and section titles, drops
 * its bookmark and refreshes the list, all while holding the results list's lock.
 */
package com.talviria.reader.bookactivity;

import com.talviria.reader.helper.Log;

class PdfStopSearchListener implements StopSearchingListener
{
	final PDFBookTextSearchAdapter adapter;
	
	PdfStopSearchListener( PDFBookTextSearchAdapter adapterin )
	{
		this.adapter = adapterin;
	}

	@Override
	public void onSearchStopped()
	{
		synchronized(adapter.results)
		{
			Log.verbose("PDFBookTextSearchAdapter","Clearing Out Search Results!!!");
			
			adapter.results.clear();
			
			Log.verbose("PDFBookTextSearchAdapter","cached results contained "+adapter.results.size()+" items");
			
			adapter.sectionTitles.clear();
			adapter.bookmark=null;
			
			adapter.notifyDataSetChanged();
		}
	}
}
