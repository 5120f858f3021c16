/*
 * Runs a text search over the open PDF document on an AsyncTask and serves the hits as list rows.
 * doSearch starts fresh and restoreSearch starts from cached results; each resets the lists,
 * rebuilds a TOC lookup and starts a SearchTask that calls findText over page-position segments
 * and resumes after each hit. Each hit gets HTML context from highlightText and is queued in
 * pendingResults on the worker thread, then moved into results on the UI thread through
 * publishProgress and onPostExecute. The searching and stopRequested flags, guarded by the adapter
 * lock, keep a second search from starting while one runs and let stopRunningSearch end the loop;
 * notifyCallbacks clears both and fires the listeners.
 */
package com.talviria.reader.bookactivity;

import android.content.Context;
import android.os.AsyncTask;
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
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class PDFBookTextSearchAdapter extends BookTextSearchAdapter {

    private static final String TAG = "PDFBookTextSearchAdapter";

    /** how many words before and after the selection to show in the search results */
    private static final int MAX_CONTEXT_WORDS = 25;

    /**
     * Width of each findText segment in page-position units; a segment ends this far past its
     * start, clamped to the document end.
     */
    private static final int SEARCH_STEP = 10;

    /**
     * highlightText stops gathering context at a token containing this, so context never runs past
     * a line break.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** Cache the inflater used to display search result items */
    private LayoutInflater inflater;

    /**
     * Sorted TOC rebuilt at the start of each search and used to find the section title for each
     * hit by page position.
     */
    private SortedMap<Double, String> tocMap;

    /** New search results currently displayed in the search results screen */
    List<SerializedSearchResult> results;
    /**
     * Hits made on the worker thread that wait to be moved into results on the UI thread; reads
     * and writes lock on the list itself.
     */
    private List<SerializedSearchResult> pendingResults = Collections.synchronizedList(new ArrayList<SerializedSearchResult>());

    /** Temporary lists used to store words around the selected text */
    private List<String> wordsAfter = new ArrayList<String>();
    /**
     * In highlightText, wordsAfter receives the text before the match, nearest token first, and
     * wordsBefore receives the text after it.
     */
    private List<String> wordsBefore = new ArrayList<String>();

    /** Used to highlight search results */
    private StringBuilder highlightBuilder = new StringBuilder();

    /**
     * Collects the matched text itself before it is wrapped in bold tags.
     */
    private StringBuilder matchBuilder = new StringBuilder();

    /** bookmark to search from */
    String bookmark;

    /**
     * Number of whitespace-separated tokens in the current query, set at each search start.
     */
    private int searchWordCount;
    private SearchResultsUpdateListener updateListener;
    /**
     * Page passed to doSearch, -1 until then; it is only stored and returned by getSearchResults
     * and does not move the search start.
     */
    private long searchOffset = -1;
    /**
     * Set by stopRunningSearch while a search runs; the worker checks it before and after each
     * findText call, and notifyCallbacks clears it.
     */
    private boolean stopRequested;

    /**
     * Listener kept while a stop is pending; notifyCallbacks calls it once and then clears it.
     */
    private StopSearchingListener stopListener;

    private boolean firstRun = true;

    /**
     * True from the start of doSearch or restartSearch until notifyCallbacks; while it is set,
     * further searches are skipped.
     */
    private boolean searching;

    /**
     * Set by SearchTask.setAdapter; doInBackground reads the stop flag through it.
     */
    private PDFBookTextSearchAdapter searchAdapter = null;

    /**
     * Fetched from the library's open document and refreshed at each search start; highlightText
     * locks on it while iterating.
     */
    private RMDocumentHost documentHost = null;

    /**
     * When true, getView shows a page number on each row; the constructor always sets it.
     */
    private boolean showPages = false;

    /**
     * Points removed from the document host when a search ends, if the list has any.
     */
    private List<RMLocation> selectedLocations = new ArrayList<RMLocation>();

    // table of contents lookup table
    HashMap<Double, String> sectionTitles;

    /**
     * Constructor
     * @param resultsUpdateListener the callback that will be notified of search update events
     * @param context the context used to inflate the search result items
     * @param unused not used
     */
    public PDFBookTextSearchAdapter(SearchResultsUpdateListener resultsUpdateListener,
            Context context, long unused) {
    	// The flags are written under the same lock that the accessors and stopRunningSearch use.
    	synchronized(this) {
	        searching = false;
	        stopRequested = false;
	        stopListener = null;
	        updateListener = resultsUpdateListener;
	        searchWordCount = 0;
    	}
        results = new ArrayList<SerializedSearchResult>();
        sectionTitles = new HashMap<Double, String>();
        inflater = LayoutInflater.from(context);
        this.showPages = true;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null instead of throwing.
        return results.size() > position ? results.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Gets the text before, search string and text after as HTML string, with the search string bolded
     * @param range the range containing the text for search string to highlight
     * @return String - HTML - the context of the highlighted area
     */
    private String highlightText(RMLocationRange range) {
    	// The shared builders and word lists are reset and reused, so calls must not overlap; the
    	// worker thread is the only caller.
    	highlightBuilder.setLength(0);
        // Holds the host's lock for the whole time its content iterators are in use.
        synchronized (documentHost) {
			// extract text up to or beyond a maximum number of words before and after the location provided.
			EnumSet<RMContentIterator.IterationFlags> flags = EnumSet.noneOf(RMContentIterator.IterationFlags.class);

			// Tokens are appended from the match start until the iterator reaches the match end;
			// for example, the tokens 'quick', ' ', 'fox' give 'quick fox'.
			RMContentIterator iter = documentHost.getContentIterator(range.getStart());
			matchBuilder.setLength(0);
			Log.debug(TAG, "Assembling word to highlight");
            int wordsHighlighted = 0;
            while (iter != null && iter.getLocation().compareTo(range.getEnd()) < 0) {
					String nextWord = iter.next(flags);
                    if (nextWord == null) break;
                    if (nextWord.length() > 0) {
                    	if (!nextWord.equalsIgnoreCase(" ")) {
                    		wordsHighlighted++;
                    	}
                    	matchBuilder.append(nextWord);
                    }
            }
			Log.debug(TAG, "Getting next 10 words ");
            wordsBefore.clear();
            int i;
            // The same iterator continues past the match, collecting up to MAX_CONTEXT_WORDS
            // tokens of following text. A null token ends it, and so does a token containing a
            // line separator.
            for (i = 0; i < MAX_CONTEXT_WORDS; i++) {
            	if (null == iter) {
                	Log.warn(TAG, "[B] WARNING ITER IS NULL!!");
            		break;
            	}
	            String nextWord = iter.next(flags);
	            if (nextWord == null) break;
	            if (nextWord.length() > 0) {
	                if (nextWord.contains(LINE_SEPARATOR)) break;
	                if (nextWord.trim() != null) {
	                    wordsBefore.add(nextWord);
	                } else if (nextWord.length() > 0) {
	                    wordsBefore.add(" ");
	                }
	            }
            }
			// This iterator is disposed before a new one is made at the match start for the
			// backward walk.
			iter.dispose();

            // extract the words before match

            iter = documentHost.getContentIterator(range.getStart());
            // Walks backward from the match start, up to MAX_CONTEXT_WORDS tokens; here an empty
            // token also ends the walk.
            wordsAfter.clear();
            i = 0;
            while (i < MAX_CONTEXT_WORDS) {
            	if (null == iter) {
                	Log.warn(TAG, "[B] WARNING ITER IS NULL!!");
            		break;
            	}
	            String nextWord = iter.previous(flags);
	            if (nextWord == null) break;
	            if (nextWord.length() <= 0 || nextWord.contains(LINE_SEPARATOR)) break;
	            if (nextWord.trim() != null) {
	                wordsAfter.add(nextWord);
	            } else if (nextWord.length() > 0) {
	                wordsAfter.add(" ");
	            }
	            i++;
            }
            iter.dispose();

            // reverse order of words before match
            for (i = wordsAfter.size() - 1; i > -1; i--) {
                highlightBuilder.append(wordsAfter.get(i));
            }

            // The result is HTML such as 'the quick <b>fox</b> jumps', which getView renders with
            // Html.fromHtml.
            highlightBuilder.append("<b>" + matchBuilder.toString() + "</b>");

            // now we add the words after the match
            for (String w : wordsBefore) {
                highlightBuilder.append(w);
            }
        }
        String highlightedText = highlightBuilder.toString();

        Log.debug(TAG, "Highlighted Text: " + highlightedText);

        return highlightedText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // check for null view
        if (view == null) {
            // A new row is inflated only when the list passes none to reuse.
            view = inflater.inflate(R.layout.search_result_item, null);
        }

        if (results != null && results.size() > position) {
            // locationKey is the hit's start page position, the same key its title was stored
            // under in sectionTitles.
            Double locationKey = results.get(position).locationKey;
            String title = sectionTitles.get(locationKey);
            String resultText = results.get(position).text;

            TextView titleView = (TextView)view
                    .findViewById(R.id.search_result_title);
            TextView itemView = (TextView) view
                    .findViewById(R.id.search_result_text);

            TextView pageView = (TextView) view
                    .findViewById(R.id.search_result_page);

           if (titleView != null) {
        	   // A null or blank title hides the title view, so the row shows no empty header.
        	   if (title != null && title.trim().length() > 0) {
        		   titleView.setVisibility(View.VISIBLE);
               	   titleView.setText(title);
        	   } else {
        		   titleView.setVisibility(View.GONE);
        	   }
           }
            if (itemView != null && resultText != null)
            {
                itemView.setText(Html.fromHtml(resultText));
            }
            if(showPages){
            	// startPosition is a fractional page position; truncating it and adding one turns
            	// 4.7 into 'Page 5'.
            	if(pageView != null && results.size() > 0){
            		//pdf pages are 0 indexed - going for a more user friendly page numbering of 1
            		pageView.setText("Page " + (((int) results.get(position).startPosition) + 1));
            	}
            }
            else {
            	pageView.setVisibility(View.GONE);
            }
        }

        // return the custom view
        return view;
    }

    @Override
    public boolean isSearchRunning() {
    	// The flag is read under the adapter lock so the worker and UI threads see the same value.
    	synchronized(this) {
    		return searching;
    	}
    }

    public boolean isStopRequested() {
    	synchronized(this) {
    		return stopRequested;
    	}
    }

    public void setSearching(boolean b) {
    	synchronized(this) {
    		searching = b;
    	}
    }

    public void setStopRequested(boolean b) {
    	synchronized(this) {
    		stopRequested = b;
    	}
    }

    @Override
    public int getResultCount() {
        return 1;
    }

    @Override
    public void restoreSearch(String query, SerializedSearchResults cached) {
        // Resumes only when no search is running or stopping and the query is not empty; the inner
        // lock on this re-enters the one already held.
        synchronized (this) {
            Log.debug(TAG, "[restoreSearch] BEGIN");
            boolean canSearch = false;
        	synchronized(this) {
	            if (searching == false && stopRequested == false && query != null && query.length() > 0) {
	                canSearch = true;
	            }
        	}
        	if(canSearch) {
        		restartSearch(query, cached);
            } else {
                Log.warn(TAG, "[restoreSearch] SEARCH SKIPPED!");
            }

        }
    }

    /**
     * Takes the list and title map from the cache and sets bookmark to the cached start value, so
     * the worker resumes after the last cached hit, not at the document beginning.
     */
    private void restartSearch(String query, SerializedSearchResults cachedResults) {
        if (null == documentHost) {
            documentHost = App.getLibrary().getDocument().getHost();
        }

        synchronized (results) {
            // clear out existing search cache.
            Log.debug(TAG, "Clearing Out Search Results!!!");
            results.clear();
            results = cachedResults.getResults();
            Log.debug(TAG, "cached results contained " + results.size() + " items");
            sectionTitles.clear();
            sectionTitles = cachedResults.getTocTitleByLocation();
            bookmark = (String) cachedResults.getStartValue();
            notifyDataSetChanged();
        }
        App.runOnUiThread(new PdfNotifyRunnable(this), -1);
        firstRun = false;

        synchronized (this) {
            searching = true;
        }

        // Counts whitespace-separated tokens; 'red fox' gives 2.
        String[] wordList = query.split("\\s+");
        if (wordList != null) searchWordCount = wordList.length;
        else if (query != null && query.length() > 0) searchWordCount = 1;
        else searchWordCount = 0;

        documentHost = App.getLibrary().getDocument().getHost();

        Log.debug(TAG, "[restoreSearch] GETTING SORTED TOC");
        // The TOC is rebuilt from the current host for every search.
        tocMap = RMUtils.buildSortedTOC(documentHost);
        Log.debug(TAG, "[restoreSearch] ABOUT TO RUN SEARCH OFF UI THREAD");

        // kick off the initial search.
        startBackgroundSearch(query, EnumSet.noneOf(RMDocumentHost.SearchFlags.class));
    }

    @Override
    public void doSearch(String query, long currentPage) {
        // Starts a fresh search: results, titles and bookmark are cleared, so doInBackground
        // begins at the document's first location.
        synchronized (this) {
            Log.debug(TAG, "[doSearch] BEGIN");
            boolean canSearch = false;

        	synchronized(this) {
	            if (searching == false && stopRequested == false && query != null && query.length() > 0) {
	                canSearch = true;
	            }
        	}

        	if(canSearch) {

        		synchronized(results) {
        			// currentPage is only stored, for getSearchResults.
        			searchOffset = currentPage;
		            // clear out existing search cache.
		            Log.debug(TAG, "Clearing Out Search Results!!!");
		            results.clear();
		            sectionTitles.clear();
		            bookmark = null;
        		}
	            App.runOnUiThread(new PdfRefreshRunnable(this), -1);
	            firstRun = false;

	        	synchronized(this) {
	        		// From here until notifyCallbacks clears it, further doSearch and
	        		// restoreSearch calls are skipped.
	        		searching = true;
	        	}

	        	String[] wordList = query.split("\\s+");
	        	if (wordList != null) searchWordCount = wordList.length;
	        	else if (query != null && query.length() > 0) searchWordCount = 1;
	        	else searchWordCount = 0;

	            documentHost = App.getLibrary().getDocument().getHost();

                Log.debug(TAG, "[doSearch] GETTING SORTED TOC");
	            tocMap = RMUtils.buildSortedTOC(documentHost);
                Log.debug(TAG, "[doSearch] ABOUT TO RUN SEARCH OFF UI THREAD");

	            // kick off the initial search.
	            startBackgroundSearch(query, EnumSet.noneOf(RMDocumentHost.SearchFlags.class));
        	}
        	else {
        		Log.debug(TAG, "[doSearch] SEARCH SKIPPED!");
        	}

        }
    }

    @Override
    public SerializedSearchResults getSearchResults() {
        Log.debug(TAG, "search results contains " + results.size() + " items");
        // The bookmark saved here is the end of the latest hit, so a search restored from these
        // results continues after it.
        return new SerializedSearchResults(results, bookmark, 1, searchOffset);
    }

    @Override
    public void stopRunningSearch(StopSearchingListener listener) {
        // While a search runs, the host search is halted and the listener is kept for
        // notifyCallbacks. Otherwise the listener is called at once, still under the adapter lock.
        synchronized (this) {
            if (searching) {
                if (documentHost != null) documentHost.haltSearch();
                Log.debug(TAG, "[stopRunningSearch] waiting for search to stop...");
                stopRequested = true;
                stopListener = listener;
            } else {
                Log.debug(TAG, "[stopRunningSearch] sending back search stopped callback...");
                listener.onSearchStopped();
            }
        }
    }

    @Override
    public void stopSearch() {
    	stopRunningSearch(new PdfStopSearchListener(this));
    }

    private void startBackgroundSearch(String query, EnumSet<RMDocumentHost.SearchFlags> enumSet) {
        Log.debug(TAG, "[doSearchOffUi] starting search off UI thread - " + query);
        // Each search gets a new task. setAdapter must come before execute because doInBackground
        // reads searchAdapter.
        SearchTask task = new SearchTask();
        task.setAdapter(this);
        task.execute(query);
    }

    /**
     * Runs the segment loop on a worker thread. Hits reach the UI thread through publishProgress,
     * and onPostExecute runs the end-of-search callbacks.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];

        	Log.debug(TAG, "[BackgroundTask::doInBackground] Searching for " + query);

            // setup and run first segment.
            if (documentHost == null) {
                documentHost = App.getLibrary().getDocument().getHost();
            }

            RMLocation startLoc;
            // A null bookmark means a fresh search from the start; otherwise the search resumes at
            // the end of the last hit.
            if (bookmark == null) {
                Log.debug(TAG, "[doInBackground] Start Location is first in document");

                startLoc = documentHost.getBeginningLocation();
            } else {
                Log.debug(TAG, "[doInBackground] Start Location is being restored from saved state: " + bookmark);

                startLoc = documentHost.getLocationFromBookmark(bookmark);
            }

            Log.debug(TAG, "startLoc = " + (startLoc == null ? "null" : "not null"));

            // The first segment spans SEARCH_STEP page positions, clamped to the end: starting at
            // 0 in a document ending at 25, it ends at 10.
            double segEnd = startLoc.getPagePosition() + SEARCH_STEP;
            if (segEnd > documentHost.getEndLocation().getPagePosition()) {
                segEnd = documentHost.getEndLocation().getPagePosition();
            }
            RMLocation endLoc = documentHost.getLocationFromPagePosition(segEnd);

            if (documentHost.getPageCount() < 2) {
                // fewer than two pages: search up to the end of the document at once
                endLoc = documentHost.getEndLocation();
            }

            // Each pass searches from startLoc to endLoc. The loop ends when startLoc reaches the
            // document end, when a stop is requested, or after the last segment yields no hit.
            while (startLoc.compareTo(documentHost.getEndLocation()) < 0) {
        		Log.debug(TAG, "[doInBackground] Before check keep searching");
        		Log.debug(TAG, "[doInBackground] Searching From " + startLoc.getPagePosition() + " to " + documentHost.getEndLocation().getPagePosition() + " distance: " + startLoc.compareTo(documentHost.getEndLocation()));

        		Log.debug(TAG, "[doInBackground] Searching From " + startLoc.getBookmark() + " to " + documentHost.getEndLocation().getBookmark() + " distance: " + startLoc.compareTo(documentHost.getEndLocation()));

	            boolean keepSearching = false;

	            // First stop check, made before the findText call.
	            if (false == searchAdapter.isStopRequested()) {
	            	keepSearching = true;
	            }
        		Log.debug(TAG, "[doInBackground] After check keep searching");

	            if(!keepSearching){
            		Log.debug(TAG, "[doInBackground] exiting search loop");
            		break;
            	}

        		Log.debug(TAG, "[doInBackground] about to generate new RMLRange for start and end location");

                RMLocationRange range = new RMLocationRange(startLoc, endLoc, documentHost);

               	Log.debug(TAG, "[BackgroundTask::doInBackground2] Searching From " + startLoc.getPagePosition() + " to " + endLoc.getPagePosition() + " out of " + documentHost.getEndLocation().getPagePosition());
               	Log.debug(TAG, "[BackgroundTask::doInBackground2] Search Text: " + query);

                // A null result is taken as no match in this segment.
                RMLocationRange searchRange = documentHost.findText(range, query, EnumSet.noneOf(RMDocumentHost.SearchFlags.class));

               	Log.debug(TAG, "[BackgroundTask::doInBackground2] Search completed ");

                range.dispose();

           	 	boolean keepSearching2 = false;

           	 	// Checked again after findText, which haltSearch can interrupt, so a stopped
           	 	// search records no further hit.
           	 	if (false == searchAdapter.isStopRequested()) {
        			keepSearching2 = true;
           	 	}

           	 	if(!keepSearching2) {
        			// if so break and clean up
                    startLoc.dispose();
                    endLoc.dispose();
                    Log.warn(TAG, "[BackgroundTask::doInBackground2] Emergency Stop Called! ");
                	break;
        		}

                RMLocation nextEndLoc;
                if (searchRange != null) {

                	// if a result was found, continue from the end of the result
                    startLoc.dispose();

                    Log.debug(TAG, "[BackgroundTask::doInBackground2] Found result at: " + searchRange.getStart().getPagePosition());

                    RMLocation resultEnd = searchRange.getEnd();
                	// bookmark follows the end of the latest hit, and getSearchResults saves it
                	// for resuming.
                	bookmark = resultEnd.getBookmark();
                	Log.debug(TAG, "bookmark was: " + bookmark);
                	Log.debug(TAG, "[BackgroundTask::doInBackground2] adding to list - " + searchRange.getStart().getPagePosition() );

                	// The title is stored under the hit's start position, matching the locationKey
                	// that getView looks up.
                	String title = RMUtils.getValueBefore(tocMap, searchRange.getStart().getPagePosition());
                	sectionTitles.put(searchRange.getStart().getPagePosition(), title);
                	String highlightedText = highlightText(searchRange);

                	SerializedSearchResult newResult = new SerializedSearchResult();

                	newResult.startBookmark = searchRange.getStart().getBookmark();
                	newResult.endBookmark = searchRange.getEnd().getBookmark();
                	newResult.text = highlightedText;
                	newResult.startPosition = searchRange.getStart().getPagePosition();
                	newResult.endPosition = searchRange.getEnd().getPagePosition();
                	newResult.locationKey = searchRange.getStart().getPagePosition();

                	searchRange.getStart().dispose();
                	searchRange.dispose();

                	// This list is shared with the UI thread, which drains it in
                	// copyPendingResults.
                	synchronized (pendingResults) {
                		pendingResults.add(newResult);
					}

                	// Triggers onProgressUpdate on the UI thread, which moves the hit into
                	// results.
                	publishProgress((Void) null);

                	// After a hit, the segment end is kept and the next pass starts where the hit
                	// ended: a hit ending at 3.4 in segment 0–10 makes the next pass search
                	// 3.4–10.
                	nextEndLoc = endLoc; // keep the end of the current segment
                	endLoc = resultEnd; // start with where the result ended

                } else {
                	// No hit: if this segment already reached the document end the search is done;
                	// otherwise the next segment starts at this segment's end.
                	if (!(endLoc.getPagePosition() < documentHost.getEndLocation().getPagePosition())) {
                		startLoc.dispose();
                		endLoc.dispose();
                		Log.debug(TAG, "[BackgroundTask::doInBackground2] Null results for segment.");
                		publishProgress((Void) null);
                		break;
                    }

                	startLoc.dispose();
                    // The next end is the old end plus SEARCH_STEP, clamped: with an end location
                    // at 25, 10 becomes 20 and then 25, and a hitless pass ending at 25 stops the
                    // search.
                    double segEndInner = endLoc.getPagePosition() + SEARCH_STEP;
                    if (segEndInner > documentHost.getEndLocation().getPagePosition()) {
                        segEndInner = documentHost.getEndLocation().getPagePosition();
                    }
                    nextEndLoc = documentHost.getLocationFromPagePosition(segEndInner);
                }
                startLoc = endLoc;
                endLoc = nextEndLoc;
            }
            Log.debug(TAG, "[BackgroundTask::doInBackground] Marking Search as Complete!!");

            return null;
        }

		/**
		 * Runs on the UI thread from onPostExecute. It removes the selected points, clears both
		 * flags so a new search can start, reports completion, then calls any pending stop
		 * listener once.
		 */
		private void notifyCallbacks() {

			 Log.debug(TAG, "[mSearchResultsCallback] Mark search as stopped.. resume clicks, etc");
			 if(selectedLocations != null && selectedLocations.size() > 0){
				 documentHost.removePoints(selectedLocations);
			 }
			 searchAdapter.setSearching(false);
			 searchAdapter.setStopRequested(false);

			 // The listener runs after both flags are cleared, so a doSearch or restoreSearch
			 // called from it is not skipped because of this search.
			 updateListener.onSearchFinished();

			 if(stopListener != null) {
				 stopListener.onSearchStopped();
				 stopListener = null;
			 }
		}

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            copyPendingResults();
        }

		/**
		 * Copies the queued hits into results as new objects and clears the queue under its lock,
		 * so the worker cannot add a hit between the copy and the clear.
		 */
		private void copyPendingResults() {
			synchronized (pendingResults) {

	            // Copies only the listed fields; locationKey is carried over so getView can look up
	            // the section title.
	            for (SerializedSearchResult rslt : pendingResults) {
	            	SerializedSearchResult newResult = new SerializedSearchResult();
	            	newResult.text = rslt.text;
	            	newResult.endBookmark = rslt.endBookmark;
	            	newResult.startPosition = rslt.startPosition;
	            	newResult.endPosition = rslt.endPosition;
	            	newResult.startBookmark  = rslt.startBookmark;
	            	newResult.locationKey = rslt.locationKey;
	            	results.add(newResult);
				}
	            notifyDataSetChanged();

				pendingResults.clear();
			}

            notifyDataSetChanged();
		}
        @Override
        protected void onPostExecute(String s) {
        	Log.debug(TAG, "[BackgroundTask::onPostExecute] Marking Search as Complete!!");

            // Drains hits queued after the last progress update before the completion callbacks
            // run.
            copyPendingResults();

            // Runs on the UI thread after the last results are copied.
            notifyCallbacks();
        }

        public void setAdapter(PDFBookTextSearchAdapter pdfBookTextSearchAdapter) {
        	PDFBookTextSearchAdapter.this.searchAdapter = pdfBookTextSearchAdapter;
		}
    }
}
