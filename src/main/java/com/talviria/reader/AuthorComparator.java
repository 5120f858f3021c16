package com.talviria.reader;

import com.talviria.reader.data.Book;

import java.util.Comparator;

/**
 * Orders books by surname, compared case-sensitively.
 */
class AuthorComparator
        implements Comparator
{

    AuthorComparator(LibraryActivity librarymain)
    {
        activity = librarymain;
    }


    public int compareAuthors(Book book, Book book1)
    {
        int i = -1;

        try {
            String s;
            String s1;

            s = book.getAuthor();
            s1 = book1.getAuthor();
            // Null authors sort last: first null gives 1 (0 if both are null), second null gives -1.
            if(s == null)
                return s1 == null ? 0 : 1;
            if(s1 == null)
                return i;
            // Splits on single spaces, so "Jane  Doe" with two spaces yields an empty middle word.
            String as[] = s.split(" ");
            String as1[] = s1.split(" ");
            // "Last, First" keeps the first word, otherwise the last word is the surname
            s = s.contains(",") ? as[0] : as[as.length - 1];
            // "Doe, Jane" compares on "Doe," with its comma, while "Jane Doe" compares on "Doe".
            i = s.compareTo(s1.contains(",") ? as1[0] : as1[as1.length - 1]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareAuthors((Book)obj, (Book)obj1);
    }


    final LibraryActivity activity;
}
