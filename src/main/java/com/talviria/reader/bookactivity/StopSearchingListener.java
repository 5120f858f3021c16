package com.talviria.reader.bookactivity;

/**
 * Implement to be notified when BookTextSearchAdapter stops searching
 */
public interface StopSearchingListener
{
	/**
	 * Called once a running search has ended or been stopped.
	 */
	public void onSearchStopped();
}
