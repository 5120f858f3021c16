/*
 * Adapter that runs a text search over the open document through RMDocumentHost and shows each
 * SerializedSearchResult as an optional title, an HTML context snippet and a page number. doSearch
 * clears the results, while restoreSearch installs saved ones. Both then mark the search running
 * and call doSearchOffUi, which either completes a pending stop or starts an EPubSearchRunnable
 * thread that reports to mUiCallback. stopRunningSearch halts the host search and parks its
 * listener until doSearchOffUi next runs.
 */
package com.talviria.reader.bookactivity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbelor.rmservices.RMContentIterator;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.data.SearchResultsCallback;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.TOCItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EPubBookTextSearchAdapter extends BookTextSearchAdapter {
	
    /**
     * Built with this adapter during field initialization and handed to every search thread
     * started through doSearchOffUi.
     */
    private SearchResultsCallback mUiCallback = new EPubRetryCallback(this);
	
	private static final String TAG = "EPubBookTextSearchAdapter";
	
    private static final int MAX_HIGHLIGHT_SEGMENTS = 3;
    /**
     * Upper bound on iterator pieces read on each side of a match, not on words; empty pieces read
     * forward still count toward it.
     */
    private static final int MAX_CONTEXT_WORDS = 25;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Scratch lists reused by every buildHighlightedText call and cleared inside it, so two calls
	 * must not overlap.
	 */
	private List<String> mWordsBefore = new ArrayList<String>();
	private List<String> mWordsAfter = new ArrayList<String>();
	
    private StringBuilder mHtmlBuilder = new StringBuilder();    // keeps the Context-Text and Result-Text
    private StringBuilder mHighlightBuilder = new StringBuilder();    // temporarily holds the Result-Text

	private LayoutInflater mInflater;
	String searchTerm;
	EnumSet<RMDocumentHost.SearchFlags> searchFlags;
    private long searchTime;
	
    boolean idle = true;
    private boolean showPageNumbers = false;

    RMLocationRange currentRange;
    RMLocation searchStartLocation;
    RMDocumentHost documentHost = null;
    /**
     * Rows of the list in display order; restoreSearch replaces the whole list object rather than
     * copying into it.
     */
    List<SerializedSearchResult> results = new ArrayList<SerializedSearchResult>();

    TOCItem[] tocItems;

    boolean searchRunning = false;
    /**
     * Set by stopRunningSearch while a search runs and cleared by doSearchOffUi once the stop is
     * reported; while set, doSearch and restoreSearch refuse to start.
     */
    boolean stopRequested = false;

    /**
     * Holds the listener of the last stop request until doSearchOffUi calls it once and clears it.
     */
    StopSearchingListener stopListener = null;
	SearchResultsUpdateListener updateListener;

    public EPubBookTextSearchAdapter(SearchResultsUpdateListener mUpdateListener, Context context, long searchTime) {
    	this.updateListener = mUpdateListener;

    	searchTerm = "";
    	searchFlags = null;

    	mInflater = LayoutInflater.from(context);
    	
    	// Page numbers are turned on here unconditionally, so getView writes a page label for
    	// every result with a start position.
    	showPageNumbers = true;
        this.searchTime = searchTime;
	}
	
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of an exception.
		return (results.size() > position) ? results.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    /**
     * Builds the HTML snippet for one match: the text inside range in bold, with up to 25 pieces
     * of surrounding text on each side, cut at a line break. Requires documentHost to be set,
     * which doSearch and restoreSearch do, and locks it while the iterators are open. For pieces
     * 'the', ' ', 'cat', ' ', 'sat' with range over 'cat', the result is 'the <b>cat</b> sat'.
     */
    String buildHighlightedText(RMLocationRange range) {
        mHtmlBuilder.setLength(0);
        synchronized (documentHost) {
            EnumSet<RMContentIterator.IterationFlags> iterFlags = EnumSet.noneOf(RMContentIterator.IterationFlags.class);

            RMContentIterator iter = documentHost.getContentIterator(range.getStart());
            mHighlightBuilder.setLength(0);
            Log.verbose(TAG, "Assembling word to highlight");
            // Reads forward until the iterator reaches the range end; pieces that are empty or a
            // single space are left out of the bold text.
            while (iter != null && iter.getLocation().compareTo(range.getEnd()) < 0) {
                String nextPart = iter.next(iterFlags);

                if (nextPart == null) {
                    break;
                }
                else if (nextPart.length() > 0 && !nextPart.equalsIgnoreCase(" ")) {
                    mHighlightBuilder.append(nextPart);
                }
            }

            mWordsAfter.clear();
            // Continues the same iterator past the match; a piece containing the line separator
            // ends the trailing context without being added.
            for (int i = 0; i < MAX_CONTEXT_WORDS; i++) {
                if (iter == null) {
                    Log.warn(TAG, "[B] WARNING ITER IS NULL!!");
                    break;
                }
                String nextPart = iter.next(iterFlags);
                if (nextPart == null) {
                    break;
                }
                else if (nextPart.length() > 0) {
                    if (nextPart.contains(LINE_SEPARATOR)) {
                        break;
                    }
                    if (nextPart.trim() != null) {
                        mWordsAfter.add(nextPart);
                    }
                    else if (nextPart.length() > 0) {
                    	mWordsAfter.add(" ");
                    }
                }
            }

            iter.dispose();
            // A second iterator from the match start walks backwards; null, an empty piece or a
            // line separator ends the leading context.
            RMContentIterator backIter = documentHost.getContentIterator(range.getStart());
            mWordsBefore.clear();
            for (int i = 0; i < MAX_CONTEXT_WORDS; i++) {
                if (backIter == null) {
                    Log.warn(TAG, "[B] WARNING ITER IS NULL!!");
                    break;
                }
                String prevPart = backIter.previous(iterFlags);

                if (prevPart == null) {
                    break;
                }
                else if (prevPart.length() > 0 && !prevPart.contains(LINE_SEPARATOR)) {
                    if (prevPart.trim() != null) {
                    	mWordsBefore.add(prevPart);
                    }
                    else if (prevPart.length() > 0) {
                    	mWordsBefore.add(" ");
                    }
                }
                else {
                    break;
                }
            }
            backIter.dispose();

            // Leading pieces were collected nearest-first, so they are appended in reverse to
            // restore reading order.
            for (int i = mWordsBefore.size() - 1; -1 < i; i--) {
                mHtmlBuilder.append(mWordsBefore.get(i));
            }
			mHtmlBuilder.append("<b>" + mHighlightBuilder.toString() + "</b>");
            for (String s : mWordsAfter) {
                mHtmlBuilder.append(s);
            }
		}

        String partialText = mHtmlBuilder.toString();

        Log.verbose(TAG, "Highlighted Text: " + partialText);
        return partialText;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    	// Rows are reused when the list passes a convertView; new rows are inflated without a
	    	// parent.
	    	if (convertView == null) {
				convertView = mInflater.inflate(R.layout.aN, null);
			}

	    	if (results != null && results.size() > position) {
				TextView title = (TextView) convertView.findViewById(R.id.fk);
				TextView contextTv = (TextView) convertView.findViewById(R.id.cj);
				
				// for epub result
				TextView pageNo = (TextView) convertView.findViewById(R.id.ci);

	            Double startPosition = results.get(position).startPosition;
	            String text = results.get(position).title;
	            String html = results.get(position).text;

	            if(startPosition != null) {
	                double location = startPosition.doubleValue();
					if(title != null)
					{
						if(text != null && text.trim().length() > 0)
						{
							title.setVisibility(View.VISIBLE);
							title.setText(text);
						}
						else
						{
							// A blank or null title hides the title view rather than showing an
							// empty line.
							title.setVisibility(View.GONE);
						}
					}
					
					if(contextTv != null && html != null)
					{
						contextTv.setText(Html.fromHtml(html));
					}

					if (showPageNumbers) {
						if (pageNo != null) {
							// The page is the start position cut to an int plus one, so 0.0 shows
							// 'Page 1' and 12.9 shows 'Page 13'.
							pageNo.setText("Page " + (((int) location) + 1));
						}
					} else {
						pageNo.setVisibility(View.GONE);
					}
	            }
		   	}
		return convertView;
	}
	
    /**
     * @return whether there is a search currently running
     */
    @Override
    public boolean isSearchRunning() {
    	synchronized(this) {
            return searchRunning;
    	}
    }

    @Override
    public void doSearch(String theTerm, long timestamp) {
    	// The whole call holds the adapter lock; the nested synchronized blocks on this re-enter
    	// the same lock.
    	synchronized(this) {
            Log.error(TAG, "[doSearch] BEGIN");

    		boolean searchEligible = false;
    		
    		synchronized(this) {
                // A search starts only when none is running, no stop is pending and the term is
                // non-empty; otherwise the call only logs.
                if (!searchRunning && !stopRequested && theTerm != null && theTerm.length() > 0)
                	searchEligible = true;
    		}

            if (searchEligible) {
                this.searchTime = timestamp;

                // Old results, the saved range and the start location are cleared before the list
                // is told to redraw, so nothing from the previous search carries over.
                synchronized (results) {
                    Log.verbose(TAG, "Clearing Out Search Results!!!");
                    results.clear();
                    currentRange = null;
                    searchStartLocation = null;
                    notifyDataSetChanged();
                }
	            idle = false;

                synchronized (this) {
                    searchRunning = true;
                }

    	   		// The host is fetched on every new search, so a newly opened document is picked
    	   		// up.
    	   		documentHost = App.getLibrary().getDocument().getHost();

    	   		Log.verbose(TAG, "[doSearch] GETTING RM START LOCATION");
                Log.verbose(TAG, "[doSearch] GETTING SORTED TOC");
	            Log.verbose(TAG, "[doSearch] ABOUT TO RUN SEARCH OFF UI THREAD");
    			
    			doSearchOffUi(theTerm, EnumSet.noneOf(RMDocumentHost.SearchFlags.class));
    		} else {
    			Log.verbose(TAG, "[doSearch] SEARCH SKIPPED!");
    		}
    	}
    }
    
    @Override
    public void stopRunningSearch(StopSearchingListener listener) {
		synchronized(this) {
			// While a search runs, the host is told to halt and the listener is parked; a second
			// stop before then replaces the earlier listener, so only the last one is called.
			if (searchRunning) {
                if (documentHost != null) {
                    documentHost.haltSearch();
                }
				
				Log.verbose(TAG, "[stopRunningSearch] waiting for search to stop...");
				stopRequested = true;
				stopListener = listener;
			} else {
				Log.verbose(TAG, "[stopRunningSearch] sending back search stopped callback...");
				// With no search running, the listener is called at once on the caller's thread.
				listener.onSearchStopped();
			}
		}
		
	}
    
    @Override
    public void stopSearch()
    {
    	stopRunningSearch(new EPubStopSearchListener(this));
    }
    
    void doSearchOffUi(String theTerm, EnumSet<RMDocumentHost.SearchFlags> flags) {
		Log.verbose(TAG, "[doSearchOffUi] starting search off UI thread - " + theTerm);

        searchTerm = theTerm;
        searchFlags = flags;

    	// Here a parked stop completes: both flags are cleared, the listener, if any, is called
    	// once and dropped, and no new search starts.
    	if (stopRequested) {
			Log.verbose(TAG, "[mSearchResultsCallback] Mark search as stopped.. resume clicks, etc");
			searchRunning = false;
			stopRequested = false;
			
		    if (stopListener!= null) {
		    	stopListener.onSearchStopped();
		    	stopListener = null;
		    }
    	} 
    	else {
            runSearchAsync(theTerm, flags, mUiCallback);
    	}

    }

    private void runSearchAsync(String theTerm, EnumSet<RMDocumentHost.SearchFlags> flags, SearchResultsCallback callback) {
    	EPubSearchRunnable mAsyncSearch = new EPubSearchRunnable(this, callback, theTerm, flags);
    	boolean runAsyncThread = true;
    	// stopRequested is checked again under the lock just before starting a thread, so a stop
    	// that arrives in between sends null to the callback instead.
    	synchronized(this) {
			if (stopRequested) {
				runAsyncThread = false;
			}
    	}

		if (runAsyncThread) {
    	    new Thread(mAsyncSearch).start();
		} else {
			Log.verbose(TAG, "[uiCallback] Sending Call Up [F] - null");
			
			callback.onSearchResult(null);
		}
	}
    
    final void doSearchOnUiThread(String theTerm, EnumSet<RMDocumentHost.SearchFlags> flags, SearchResultsCallback callback) {
		if ( searchStartLocation != null ) {
			Log.verbose(TAG, "[doSearchOnUiThread] Searching From " + searchStartLocation.getPagePosition());
		}
        // Posts an EPubSearchTask carrying this adapter, the flags, the callback and the term
        // through App.runOnUiThread.
        App.runOnUiThread(new EPubSearchTask(this, flags, callback, theTerm), 10);
    }
    
	@Override
	public int getResultCount() {
		// Returns 0 whatever the results hold; getCount gives the number of rows.
		return 0;
	}

	@Override
	public SerializedSearchResults getSearchResults() {
		// searchStartLocation is null right after a new search starts; the document start is
		// saved then.
		return new SerializedSearchResults(results, (searchStartLocation != null) ? searchStartLocation.getPagePosition() : 0, 0, searchTime);
	}

	@Override
	public void restoreSearch(String theTerm, SerializedSearchResults theResults) {
        double functionStart = System.currentTimeMillis();
        Log.error(TAG, "[restoreSearch] BEGIN");

		boolean searchEligible = false;
		synchronized(this) {
            boolean searchRunning2 = searchRunning;
            boolean stopSearch2 = stopRequested;
            boolean searchTermNull = (theTerm == null);
            int searchTermLen = (( theTerm != null ) ? theTerm.length() : 0);
			Log.error(TAG, "mSearchRunning=" + searchRunning2 +
                           " mStopSearch=" + stopSearch2 +
                           " searchTerm=null?" + ( searchTermNull ? "true" : "false" ) +
                           " searchTerm.length= " + (( searchTermNull ) ? "null" : searchTermLen ) );

			// Same eligibility rule as doSearch: nothing running, no pending stop and a non-empty
			// term.
			if (!searchRunning2 && !stopSearch2 && theTerm != null && theTerm.length() > 0)
				searchEligible = true;
		}

		if (searchEligible) {
            documentHost = App.getLibrary().getDocument().getHost();
            synchronized (this.results) {
                double startMS = System.currentTimeMillis();
                // The saved list object becomes the adapter's list and the saved timestamp
                // replaces searchTime, so getSearchResults hands back that same list.
                this.results = theResults.getResults();
                this.searchTime = theResults.getTimestamp();
                currentRange = null;
                searchStartLocation = theResults.getStartLocation(documentHost);

                Log.error(TAG, "Time cost to restore data: " + (System.currentTimeMillis() - startMS) + " ms");

                notifyDataSetChanged();
            }
			
            idle = false;
            synchronized(this) {
				searchRunning = true;
			}
	   		
	   		Log.error(TAG, "[restoreSearch] GETTING RM START LOCATION");

            Log.error(TAG, "[restoreSearch] GETTING SORTED TOC");
            tocItems = RMUtils.getCachedTOCArray(AnalyticUtils.getBookChecksum(App.getLibrary().getCurrentBook()));
            Log.error(TAG, "[restoreSearch] ABOUT TO RUN SEARCH OFF UI THREAD");
			
			// The search is started again with the restored results and start location already in
			// place.
			doSearchOffUi(theTerm, EnumSet.noneOf(RMDocumentHost.SearchFlags.class));
		} else {
			Log.error(TAG, "[restoreSearch] SEARCH SKIPPED!");
		}

        Log.error(TAG, "[restoreSearch] END execution took " + (System.currentTimeMillis() - functionStart) + " ms");
	}

}
