/*
 * Receives the result of a library lookup made while resolving a link and picks the activity to
 * start. A found book becomes the library's current book and opens in BookActivity with
 * bfr.key_do_reload set. A null book leads to LibraryActivity or GetBooksActivity, depending on
 * string fs. A not-found result starts DownloadActivity for the given string or, if there is none,
 * opens the home activity.
 */
package com.talviria.reader;

import android.content.Intent;
import android.net.Uri;

import com.talviria.reader.data.Book;
import com.talviria.reader.data.Library;
import com.talviria.reader.helper.Log;

class LinkResolverSearchListener implements com.talviria.reader.data.Library.OnBookSearchResultListener
{

    LinkResolverSearchListener(LinkResolverActivity linkresolveractivity, Library library1)
    {
        activity = linkresolveractivity;
        library = library1;
    }

    @Override
    public void onBookNotFound(String s)
    {
        // s becomes the intent's data URI through Uri.parse, and DownloadActivity also receives
        // BFR.open_book_immediately set to true.
        if(s != null)
        {
            Intent intent = new Intent(activity, DownloadActivity.class);
            intent.setData(Uri.parse(s));
            intent.putExtra("BFR.open_book_immediately", true);
            activity.startActivity(intent);
        } else
        {
            NextActivitySelector.openHomeActivity(activity);
        }
    }

    @Override
    public void onBookFound(Book book)
    {
        Intent intent;

        if(book == null)
        {
            // Only the text "true", in any letter case, selects LibraryActivity. Any other value,
            // including "false", selects GetBooksActivity.
            if(activity.getString(R.string.fs).equalsIgnoreCase("true"))
            {
                Log.error("LinkResolverActivity", "[handleIntent] Loading Library Activity");
                intent = new Intent(activity, LibraryActivity.class);

            } else
                {
                Log.error("LinkResolverActivity", "[handleIntent] Loading GetBooks Activity");
                intent = new Intent(activity, GetBooksActivity.class);
                }
        } else
        {
            // setCurrentBook is called before startActivity, so the library's current book is
            // already set when the intent is sent.
            library.setCurrentBook(book);
            intent = new Intent(activity, BookActivity.class);
            intent.putExtra("bfr.key_do_reload", true);
        }
        activity.startActivity(intent);
    }

    final LinkResolverActivity activity;
    final Library library;
}
