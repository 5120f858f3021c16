package com.talviria.reader;

import com.talviria.reader.data.Book;

import java.util.Comparator;

/**
 * Orders books by title, ignoring case; the activity reference is held but not read here.
 */
class TitleComparator
        implements Comparator
{

    TitleComparator(LibraryActivity librarymain)
    {
        activity = librarymain;
    }


    public int compareTitles(Book book, Book book1)
    {
        int i;
        try {
            String s;
            String s1;

            s = book.getTitle();
            s1 = book1.getTitle();
            // A book with no title sorts after a titled book and equal to another untitled one; a
            // null second title throws inside compareToIgnoreCase and lands in the catch.
            if(s == null)
                return s1 == null ? 0 : 1;
            i = s.compareToIgnoreCase(s1);
        }catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a non-Book argument, reports the first book as smaller.
            return -1;
        }
        return i;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareTitles((Book)obj, (Book)obj1);
    }


    final LibraryActivity activity;
}
