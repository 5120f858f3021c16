/*
 * Bookmarks are fetched from the library in every onResume into an ArrayAdapter. Each row shows
 * the excerpt or a page-bookmark label, plus the date and any notes. A tap calls the document
 * host's gotoBookmark before leaving, so the reader shows that position when it comes back. A
 * delete goes through a confirmation dialog and then refetches the list. Every exit goes through
 * the static returnToOrigin, which reads the origin preference and brings that screen back to the
 * top.
 */
package com.talviria.reader.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talviria.reader.App;
import com.talviria.reader.BookActivity;
import com.talviria.reader.LibraryActivity;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Bookmark;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.helper.Log;

/**
 * Lists the bookmarks, notes and highlights of the current book. A tap moves the open document to
 * the bookmark and returns to the book; a long tap offers to delete it. Back and Close return to
 * the screen recorded under Prefs.KEY_BOOK_DETAIL_ORIGIN.
 */
public class BookmarksActivity extends SherlockFragmentAlertActivity
{
    private static final String TAG = "BookmarksActivity";

    private ArrayAdapter<Bookmark> mAdapter;
    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_bookmarks);

        // mBook is null when no book is current; loadBookmarks then adds nothing, and the list's
        // empty view shows.
        mBook = App.getLibrary().getCurrentBook();
        mAdapter = new ArrayAdapter<Bookmark>(this, R.layout.detail_bookmark_item, R.id.bookmark_item_text)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // super.getView inflates or reuses the row and fills bookmark_item_text from the
                // item's toString; the lines below overwrite that text.
                View v = super.getView(position, convertView, parent);
                Bookmark bookmark = getItem(position);
                TextView text = (TextView) v.findViewById(R.id.bookmark_item_text);
                TextView details = (TextView) v.findViewById(R.id.bookmark_item_details);
                text.setText(bookmark.excerpt != null && bookmark.excerpt.length() > 0 ? bookmark.excerpt : getString(R.string.bookmarks_page_bookmark));
                String when = bookmark.date != null ? DateFormat.getDateFormat(BookmarksActivity.this).format(bookmark.date) : "";
                // Details are the date alone, or the date, an em dash and the notes. With a null
                // date the text starts with " — " followed by the notes.
                details.setText(bookmark.notes != null && bookmark.notes.length() > 0 ? when + " \u2014 " + bookmark.notes : when);
                return v;
            }
        };

        ListView list = (ListView) findViewById(R.id.bookmarks_list);
        list.setEmptyView(findViewById(R.id.bookmarks_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openBookmark(mAdapter.getItem(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                confirmDelete(mAdapter.getItem(position));
                return true;
            }
        });

        findViewById(R.id.bookmarks_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                returnToOrigin();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadBookmarks();
    }

    @Override
    public void onBackPressed()
    {
        returnToOrigin();
    }

    private void loadBookmarks()
    {
        // Clearing first keeps each bookmark from being listed twice when onResume runs again.
        mAdapter.clear();
        if (mBook != null)
        {
            for (Bookmark bookmark : App.getLibrary().getBookmarks(mBook.getId()))
                mAdapter.add(bookmark);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void openBookmark(Bookmark bookmark)
    {
        Document doc = App.getLibrary().getDocument();
        // Without an open document, a host or a stored location, the jump is skipped, but the
        // screen still returns to its origin.
        if (doc != null && doc.getHost() != null && bookmark.location != null)
        {
            Log.debug(TAG, "[openBookmark] going to " + bookmark.location);
            doc.getHost().gotoBookmark(bookmark.location);
        }
        returnToOrigin();
    }

    private void confirmDelete(final Bookmark bookmark)
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.bookmarks_delete_question)
                .setPositiveButton(R.string.bookmarks_delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // After the delete call the whole list is fetched again from the library,
                        // instead of removing the item from the adapter.
                        App.getLibrary().deleteBookmark(bookmark, BookmarksActivity.this);
                        loadBookmarks();
                    }
                })
                .setNegativeButton(R.string.detail_cancel, null)
                .show();
    }

    /** Back to the book (origin 1) or the library (origin 0). */
    private void returnToOrigin()
    {
        returnToOrigin(this);
    }

    static void returnToOrigin(SherlockFragmentAlertActivity activity)
    {
        // Only DETAIL_ORIGIN_1 leads to BookActivity; any other stored value leads to
        // LibraryActivity.
        boolean fromBook = Prefs.getInt2(Prefs.KEY_BOOK_DETAIL_ORIGIN) == Prefs.DETAIL_ORIGIN_1;
        Intent intent = new Intent(activity, fromBook ? BookActivity.class : LibraryActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is kept
        // and gets the intent. The screens above it are closed, and no new instance is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // This screen finishes as well, so it does not stay on the back stack when the target is
        // started fresh.
        activity.finish();
    }
}
