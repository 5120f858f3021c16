/*
 * Comparator used to sort library books by date through the raw Comparator interface; compare
 * casts both arguments to Book. When both books have a date, Date.compareTo decides. An undated
 * book is placed by its isLoanExpired flag, as the branches below show.
 */
package com.talviria.reader;

import com.talviria.reader.data.Book;

import java.util.Comparator;
import java.util.Date;

class DateComparator
        implements Comparator
{

    DateComparator(LibraryActivity librarymain)
    {
        activity = librarymain;
    }


    public int compareDates(Book book, Book book1)
    {
        int i = -1;

        try {
            Date date;
            Date date1;

            date = book.getDate();
            date1 = book1.getDate();
            // Both undated: a flagged first book gives -1 (0 if both are flagged); otherwise a
            // flagged second book gives 1, else 0.
            if(date == null && date1 == null)
            {
                i = book1.isLoanExpired() ? 0 : -1;
                if(!book.isLoanExpired())
                {
                    if(book1.isLoanExpired())
                        i=1;
                    else
                        i=0;
                }
                return i;
            }
            // Only the first book has no date: the result is -1 if its loan has expired, otherwise
            // 1.
            if(date == null)
                return book.isLoanExpired() ? -1 : 1;
            // Only the second book has no date: the result is 1 if its loan has expired, otherwise
            // -1.
            if(date1 == null)
            {
                if(book1.isLoanExpired())
                    i = 1;
                else
                    i = -1;
                return i;
            }
            i = date.compareTo(date1);
        } catch (Exception e)
        {
            // Any exception thrown inside the try, for example a null Book, leaves i at -1, so the
            // first book sorts first.
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareDates((Book)obj, (Book)obj1);
    }


    final LibraryActivity activity;
}
