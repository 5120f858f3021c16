/*
 * Shows a non-cancelable dialog for editing a book's title, author and publisher, built from
 * resource ids passed in through the arguments. The current book comes from
 * App.getInstance().getCurrentBook(), and its display values fill the three EditText fields. Text
 * typed before a configuration change is written to the saved-state bundle, and onCreateDialog
 * prefers it over the book values. The reset button gets an EditMetaResetListener, and the
 * positive button gets an EditMetaSaveListener with the activity and dialog id.
 */
package com.talviria.reader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.data.Book;

public class EditMetaDialogFragment extends DialogFragment
{
    private static final String TAG = "EditMetaDialogFragment";

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_OK_BUTTON = "key_ok_button";
    private static final String KEY_DIALOG_ID = "key_dialog_id";
    
    private static final String KEY_BOOK_TITLE = "key_book_title";
    private static final String KEY_BOOK_AUTHOR = "key_book_author";
    private static final String KEY_BOOK_PUBLISHER = "key_book_publisher";

    EditText mEtTitle;
    EditText mEtAuthor;
    EditText mEtPublisher;
    
    Book mBook;

    /**
     * The arguments bundle keeps the title and button resource ids and the dialog id, so the
     * framework can rebuild the fragment with the same values.
     */
    public static EditMetaDialogFragment newInstance(int title, int ok, int dialogId)
    {
        EditMetaDialogFragment fragment = new EditMetaDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, title);
        args.putInt(KEY_OK_BUTTON, ok);
        args.putInt(KEY_DIALOG_ID, dialogId);
        fragment.setArguments(args);

        return fragment;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Reads the live text through the dialog's views by id. The keys written here are the ones
        // onCreateDialog reads back, so edits survive recreation.
        EditText tvTitle = (EditText)this.getDialog().findViewById(R.id.bS);
        EditText tvAuthor = (EditText)this.getDialog().findViewById(R.id.bQ);
        EditText tvPublisher = (EditText)this.getDialog().findViewById(R.id.bR);
        
        outState.putString(KEY_BOOK_TITLE, tvTitle.getText().toString());
        outState.putString(KEY_BOOK_AUTHOR, tvAuthor.getText().toString());
        outState.putString(KEY_BOOK_PUBLISHER, tvPublisher.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object and its fields across configuration changes. The dialog is
        // still rebuilt through onCreateDialog, which receives the saved bundle.
        setRetainInstance(true);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The book is fetched again on every dialog build. It must be non-null whenever any of the
        // three saved values is missing, because it is dereferenced then.
        mBook = App.getInstance().getCurrentBook();

        int title = getArguments().getInt(KEY_TITLE);
        int ok = getArguments().getInt(KEY_OK_BUTTON);
        int dialogId = getArguments().getInt(KEY_DIALOG_ID);
        String bookTitle = null;
        String bookAuthor = null;
        String bookPublisher = null;

        if (savedInstanceState != null)
        {
            bookTitle = savedInstanceState.getString(KEY_BOOK_TITLE);
            bookAuthor = savedInstanceState.getString(KEY_BOOK_AUTHOR);
            bookPublisher = savedInstanceState.getString(KEY_BOOK_PUBLISHER);
        }

        // Each field falls back on its own. For example, if the bundle holds only a title and an
        // author, the publisher still comes from getDisplayPublisher().
        if (bookTitle == null)
            bookTitle = mBook.getDisplayTitle();
        if (bookAuthor == null)
            bookAuthor = mBook.getDisplayAuthor();
        if (bookPublisher == null)
            bookPublisher = mBook.getDisplayPublisher();
        
        FragmentActivity activity = getActivity();

        View view = View.inflate(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog), R.layout.ap, null);
        EditText tvTitle = (EditText)view.findViewById(R.id.bS);
        EditText tvAuthor = (EditText)view.findViewById(R.id.bQ);
        EditText tvPublisher = (EditText)view.findViewById(R.id.bR);
        Button btnReset = (Button)view.findViewById(R.id.aG);
        
        mEtTitle = tvTitle;
        mEtAuthor = tvAuthor;
        mEtPublisher = tvPublisher;

        // A null book value leaves the layout's own text in place.
        if (bookTitle != null)
            tvTitle.setText(bookTitle);
        if (bookAuthor != null)
            tvAuthor.setText(bookAuthor);
        if (bookPublisher != null)
            tvPublisher.setText(bookPublisher);

        // Set handlers
        btnReset.setOnClickListener(new EditMetaResetListener(this));

        // Build a standard confirmation message box.
        AlertDialog.Builder aboutDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog));
        aboutDialog.setTitle(title).setView(view).setPositiveButton(ok, new EditMetaSaveListener(this, activity, dialogId)).setCancelable(false);
        // The fragment-level flag is the one DialogFragment applies to the dialog it shows, so
        // back presses and outside touches do not dismiss it.
        setCancelable(false);
        return aboutDialog.create();
    }
}
