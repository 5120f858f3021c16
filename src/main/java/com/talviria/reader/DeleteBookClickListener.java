/*
 * Click handler bound to one book: it deletes the book from the App library, removes it from the
 * activity's mData, and refreshes both the list adapter and the grid adapter.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.data.Book;

class DeleteBookClickListener implements android.view.View.OnClickListener
{

    DeleteBookClickListener(LibraryActivity librarymain, Book book1)
    {
        activity = librarymain;
        book = book1;
    }

    @Override
    public void onClick(View view)
    {
        try {
            // If the library delete throws, the catch skips the removal and both refreshes, so
            // mData still holds the book.
            App.getLibrary().deleteBook(book, null);
            activity.mData.remove(book);
            activity.mListAdapter.notifyDataSetChanged();
            activity.mGridAdapter.notifyDataSetChanged();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final LibraryActivity activity;
    final Book book;
}
