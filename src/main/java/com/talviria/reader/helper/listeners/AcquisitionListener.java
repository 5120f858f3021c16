package com.talviria.reader.helper.listeners;

import com.talviria.reader.data.Book;

/**
 * Callback fired once content for a book has been acquired.
 */
public interface AcquisitionListener {
	
	/**
	 * This method is used to notify the content 
	 * has been acquired successfully.
	 * @param book
	 */
	public void onBookAcquired(Book book);
}
