/*
 * Handles item clicks on the library list view. It takes the book at the clicked position from
 * mListAdapter, logs its title, and then opens it, or deletes it in edit mode.
 */
package com.talviria.reader;

import android.view.View;
import android.widget.AdapterView;

import com.talviria.reader.data.Book;
import com.talviria.reader.helper.Log;

class ListItemClickListener
        implements android.widget.AdapterView.OnItemClickListener
{


    ListItemClickListener(LibraryActivity librarymain)
    {
        activity = librarymain;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Log.debug("BFR.LibraryActivity", (new StringBuilder("onItemClick B  / ")).append(i).append(" / ").append(l).append(" / ").append(view).toString());
        // Unlike BookItemClickListener, this asks the list adapter for the item instead of
        // indexing mData, so it follows the order the list adapter presents.
        Book book = (Book)activity.mListAdapter.getItem(i);
        Log.debug("BFR.LibraryActivity", (new StringBuilder("onItemClick B ")).append(book.getTitle()).toString());
        if(!activity.mEditMode)
            activity.openBook(book);
        else
            activity.deleteBook(book);
    }

    final LibraryActivity activity;
}
