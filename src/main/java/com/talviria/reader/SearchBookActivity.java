package com.talviria.reader;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.talviria.reader.bookactivity.BookTextSearchAdapter;
import com.talviria.reader.bookactivity.EPubBookTextSearchAdapter;
import com.talviria.reader.bookactivity.OnQueryListener;
import com.talviria.reader.bookactivity.PDFBookTextSearchAdapter;
import com.talviria.reader.bookactivity.SearchResultsUpdateListener;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.SearchResultCache;
import com.talviria.reader.helper.Log;

/**
 * Full-text search in the current book. A query comes from the query field or from an
 * ACTION_SEARCH intent (SearchManager.QUERY); hits are listed with their context and a tap opens
 * the book at the hit. The results of a finished search are kept in the search result cache.
 */
public class SearchBookActivity extends SherlockFragmentActivity implements OnQueryListener
{
    private static final String TAG = "SearchBookActivity";

    /** Adapter of the running search; replaced for every new query (EPUB or PDF by book format). */
    BookTextSearchAdapter mAdapter;
    /** The query of the current search. */
    String mCurrentQuery;
    /** Told by the adapter when results change and when the search has finished. */
    SearchResultsUpdateListener mSruListener;
    /** Stored results of the last search. */
    SearchResultCache mSearchResults;
    Handler mHandler;

    private ListView mResultList;
    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.search_book);
        setSupportProgressBarIndeterminateVisibility(false);

        mHandler = new Handler();
        mSruListener = new SearchUpdateNotifier(this);
        mSearchResults = new SearchResultCache(this);
        mBook = App.getLibrary().getCurrentBook();
        // Finishing here leaves mAdapter null, which is why onDestroy checks it.
        if (mBook == null)
        {
            Log.warn(TAG, "[onCreate] no current book, nothing to search");
            finish();
            return;
        }
        mAdapter = createAdapter();

        mResultList = (ListView) findViewById(R.id.search_results);
        mResultList.setAdapter(mAdapter);
        mResultList.setOnItemClickListener(new SearchResultClickListener(this));

        final EditText queryField = (EditText) findViewById(R.id.search_query);
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // IME_NULL covers the Enter key of a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
                {
                    onQueryText(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onQueryText(queryField.getText().toString());
            }
        });

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        // A query given at start is put into the field and searched at once.
        if (query != null)
        {
            queryField.setText(query);
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stored so that getIntent later returns the newest search, not the one that started the
        // screen.
        setIntent(intent);
        handleIntent(intent);
    }

    /** A query typed into the query field is searched as an ACTION_SEARCH intent. */
    @Override
    public void onQueryText(String query)
    {
        // Typed and intent queries take the same path, so both are trimmed and checked alike.
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        handleIntent(intent);
    }

    /**
     * Stops the running search; once it has stopped a fresh adapter and the new query are put in
     * place and the search starts (SearchAdapterSwitcher, then postStopSearchHandleIntent).
     */
    private void handleIntent(Intent intent)
    {
        String query = intent.getStringExtra(SearchManager.QUERY);
        // Blank queries are ignored; for example, "  " starts no search and keeps the current
        // hits.
        if (query == null || query.trim().length() == 0)
            return;
        // Nothing is switched here; SearchAdapterSwitcher gets the format, the book and the
        // trimmed query once the running search has stopped.
        mAdapter.stopRunningSearch(new SearchAdapterSwitcher(this, mBook.getFormat(), mBook, query.trim(), intent));
    }

    /** Starts the search of mCurrentQuery with mAdapter, on the handler's thread. */
    void postStopSearchHandleIntent(Intent intent)
    {
        // mHandler was created in onCreate, so the list is changed on the UI thread whatever
        // thread calls this.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mResultList.setAdapter(mAdapter);
                TextView emptyLabel = (TextView) findViewById(R.id.dS);
                mAdapter.stopRunningSearch(new SearchRestartListener(SearchBookActivity.this, emptyLabel, System.currentTimeMillis()));
            }
        });
    }

    void showProgressSpinner(boolean visible)
    {
        // Posted, so callers on any thread change the spinner on the UI thread.
        mHandler.post(new ProgressSpinnerRunnable(this, visible));
    }

    /** Back to the reading screen, which is below this one. */
    void returnToBook()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called; back waits for the search to stop, and
        // SearchBackListener acts then.
        mAdapter.stopRunningSearch(new SearchBackListener(this));
    }

    @Override
    protected void onDestroy()
    {
        // The search stops with the screen; the hits of the last search are stored once it has
        // stopped.
        if (mAdapter != null && mCurrentQuery != null && mAdapter.getCount() > 0)
            mAdapter.stopRunningSearch(new SearchResultsRefreshListener(this));
        else if (mAdapter != null)
            mAdapter.stopRunningSearch(new SearchStopLogListener(this));
        super.onDestroy();
    }

    private BookTextSearchAdapter createAdapter()
    {
        // Any format other than EPUB is searched as PDF.
        if (mBook.getFormat() == Book.FORMAT_EPUB)
            return new EPubBookTextSearchAdapter(mSruListener, this, System.currentTimeMillis());
        return new PDFBookTextSearchAdapter(mSruListener, this, System.currentTimeMillis());
    }
}
