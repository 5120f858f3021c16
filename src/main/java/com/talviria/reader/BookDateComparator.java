/*
 * Sorts books by last-modified date with the newest first; compare casts both arguments to Book
 * and hands them to compareByDate.
 */
package com.talviria.reader;

import com.talviria.reader.data.Book;

import java.util.Comparator;
import java.util.Date;

class BookDateComparator implements Comparator
{
	final LibraryActivity activity;
	
	BookDateComparator(LibraryActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int compare(Object object1, Object object2)
	{
		return compareByDate((Book) object1, (Book) object2);
	}
	
	
	public int compareByDate(Book b1, Book b2)
	{
		// -11 is what the caller gets when reading or comparing the dates throws, since the
		// exception is only printed.
		int comp = -11;
		try
		{
			Date d1 = b1.getLastModified();
			Date d2 = b2.getLastModified();
			if (d1 != null && d2 == null)
				comp = 1;
			// Comparing d2 against d1 reverses the natural date order, so a later date sorts
			// before an earlier one.
			comp = d2.compareTo(d1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return comp;
	}
}
