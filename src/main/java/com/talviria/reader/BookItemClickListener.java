/*
 * Handles item clicks on the library's book view. Outside edit mode it logs the clicked position
 * and title, dumps the whole book list, and opens the book; in edit mode the same tap deletes the
 * book.
 */
package com.talviria.reader;

import android.view.View;
import android.widget.AdapterView;

import com.talviria.reader.data.Book;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

class BookItemClickListener
        implements android.widget.AdapterView.OnItemClickListener
{


    BookItemClickListener(LibraryActivity librarymain)
    {
        activity = librarymain;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(!activity.mEditMode)
        {
            Log.debug("BFR.LibraryActivity", (new StringBuilder("onItemClick A  / ")).append(i).append(" / ").append(l).append(" / ").append(view).toString());
            // The click position is used directly as an index into activity.mData. The view's
            // adapter must therefore show mData in the same order, or a different book is opened
            // or deleted.
            Log.debug("BFR.LibraryActivity", (new StringBuilder("onItemClick A mData.get(pos).getTitle()='")).append(((Book)activity.mData.get(i)).getTitle()).append("'").toString());
            Dump.dumpBookList("BFR.LibraryActivity", activity.mData);
            activity.openBook((Book)activity.mData.get(i));
        } else
        {
            activity.deleteBook((Book)activity.mData.get(i));
        }
    }

    final LibraryActivity activity;
}
