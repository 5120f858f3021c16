/*
 * When the library finishes loading, the activity reloads its entries and then reapplies the saved
 * sort; entriesFound is ignored.
 */
package com.talviria.reader;

import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.LoadListener;

class LibraryLoadListener implements LoadListener
{
	final LibraryActivity activity;
	
	
	LibraryLoadListener(LibraryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onLoaded(boolean entriesFound)
	{
		Log.debug("BFR.LibraryActivity", "_LoadListener, reloadFromLibrary();");
		activity.reloadFromLibrary();
		// The sort is restored after the reload so that it orders the fresh entries.
		activity.restoreSort();
	}
}
