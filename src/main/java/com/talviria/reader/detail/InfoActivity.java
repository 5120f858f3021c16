package com.talviria.reader.detail;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.fragment.EditMetaDialogFragment;
import com.talviria.reader.helper.listeners.LoanReturnListener;

import java.util.Date;
import java.util.Vector;

/**
 * Shows a book's details: title, author, publisher, format, date, loan date and, for the book open
 * in the reader, its licence rights. Opened from the library (origin 0) the book comes through
 * App.getInstance().getCurrentBook(); opened from the book (origin 1) it is the library's current
 * book. Title, author and publisher can be edited (EditMetaDialogFragment).
 */
public class InfoActivity extends SherlockFragmentAlertActivity
{
    private static final String TAG = "InfoActivity";
    private static final String EDIT_META_DIALOG = "edit_meta_dialog";
    private static final int DLG_EDIT_META = 1;

    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_info);

        // Origin 1 means the screen was opened from the book.
        if (Prefs.getInt2(Prefs.KEY_BOOK_DETAIL_ORIGIN) == Prefs.DETAIL_ORIGIN_1)
        {
            mBook = App.getLibrary().getCurrentBook();
            // The edit dialog reads the book from the App singleton.
            App.getInstance().setCurrentBook(mBook);
        }
        else
        {
            mBook = App.getInstance().getCurrentBook();
        }
        // Neither source gave a book. The return skips the listeners and showBookInfo, which would
        // dereference mBook.
        if (mBook == null)
        {
            BookmarksActivity.returnToOrigin(this);
            return;
        }

        findViewById(R.id.info_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BookmarksActivity.returnToOrigin(InfoActivity.this);
            }
        });
        findViewById(R.id.info_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // DLG_EDIT_META comes back in doPositiveClick, which redraws the details after a
                // save.
                EditMetaDialogFragment.newInstance(R.string.info_edit_title, R.string.info_save, DLG_EDIT_META)
                        .show(getSupportFragmentManager(), EDIT_META_DIALOG);
            }
        });
        findViewById(R.id.info_return).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // showBookInfo makes this button visible only when mBook is the document open in
                // the reader.
                App.getLibrary().getDocument().returnLoan(new LoanReturnListener()
                {
                    @Override
                    public void onLoanReturned(final boolean failed)
                    {
                        // LoanReturnerDelegate reports true when the return was refused.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The message is posted to the UI thread, because the listener is
                                // not assumed to run there.
                                showFragmentMessage(getString(R.string.info_screen_title),
                                        getString(failed ? R.string.info_return_failed : R.string.info_returned));
                            }
                        });
                    }
                });
            }
        });
        showBookInfo();
    }

    @Override
    public void onBackPressed()
    {
        BookmarksActivity.returnToOrigin(this);
    }

    /** The edit dialog saved new details: show them. */
    @Override
    public void doPositiveClick(int alertID, int item, Object[] extra)
    {
        if (alertID == DLG_EDIT_META)
            showBookInfo();
        else
            super.doPositiveClick(alertID, item, extra);
    }

    private void showBookInfo()
    {
        setText(R.id.info_title, mBook.getDisplayTitle());
        setText(R.id.info_author, mBook.getDisplayAuthor());
        setText(R.id.info_publisher, mBook.getDisplayPublisher());
        // Every format other than EPUB is shown as PDF.
        setText(R.id.info_format, getString(mBook.getFormat() == Book.FORMAT_EPUB ? R.string.info_format_epub : R.string.info_format_pdf));
        setText(R.id.info_date, formatDate(mBook.getDate()));
        setText(R.id.info_loan, formatDate(mBook.getLoanDate()));

        // Licence rights are known only for the book open in the reader.
        StringBuilder rights = new StringBuilder();
        Document doc = App.getLibrary().getDocument();
        if (doc != null && doc.getHost() != null && doc.getBook() != null && doc.getBook().getId() == mBook.getId())
        {
            // Permissions are read again on every call, including the redraw after an edit. Lines
            // are joined with newlines and no trailing newline, so ["a", "b"] gives "a\nb".
            Vector<String> lines = doc.refreshPermissions();
            for (String line : lines)
            {
                if (rights.length() > 0)
                    rights.append('\n');
                rights.append(line);
            }
            // A borrowed book is returned through the document open in the reader.
            findViewById(R.id.info_return).setVisibility(View.VISIBLE);
        }
        // For a book that is not open, this sets an empty string and clears any earlier text.
        setText(R.id.info_rights, rights.toString());
    }

    private String formatDate(Date date)
    {
        // A null date shows blank; other dates use the device's locale date format.
        return date != null ? DateFormat.getDateFormat(this).format(date) : "";
    }

    private void setText(int id, String text)
    {
        ((TextView) findViewById(id)).setText(text != null ? text : "");
    }
}
