/*
 * Stores search hits in a SQLite table through SearchResultDb so they can be listed again without
 * searching. saveSearchResults writes results for one book in bulk, querySearchResults reads them
 * back by book id, and clearSearchResults wipes the rows of every book. All methods are
 * synchronized on the instance, so one cache object serializes its own use of the database.
 */
package com.talviria.reader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talviria.reader.bookactivity.SerializedSearchResult;
import com.talviria.reader.helper.Log;

import java.util.List;

public class SearchResultCache {
	
	// ************
	// Member's
	// ************
	private static final String TAG = "SearchResultCache";
	private SearchResultDb dbHelper;
	
	// ************
	// Constructor
	// ************
	public SearchResultCache(Context context) {
		dbHelper = new SearchResultDb(context);
	}
	
	// ************
	// Public Method(s)
	// ************
	public synchronized void saveSearchResults(List<SerializedSearchResult> results, Book book) {
		Log.error(TAG, "[putSearchResults] put search results into database.");
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			db.beginTransaction();
			for (SerializedSearchResult searchResult : results) {
				ContentValues values = new ContentValues();
				
				values.put(SearchResultDb.COLUMN_BOOK_ID, book.getId());
				values.put(SearchResultDb.COLUMN_FILE_TYPE, book.getFormat());

				// Now for the actual data we want
				if (searchResult.title == null || searchResult.title.length() < 1) {
					// No Title
					values.put(SearchResultDb.COLUMN_TOC_TITLE, "");
					// A result without a title also loses its location key, so both columns hold
					// an empty string.
					values.put(SearchResultDb.COLUMN_TOC_LOCATION, "");
				} else {
					values.put(SearchResultDb.COLUMN_TOC_TITLE, searchResult.title);
					values.put(SearchResultDb.COLUMN_TOC_LOCATION, searchResult.locationKey);
				}

				values.put(SearchResultDb.COLUMN_START_LOCATION, searchResult.startPosition);
				values.put(SearchResultDb.COLUMN_END_LOCATION, searchResult.endPosition);
				values.put(SearchResultDb.COLUMN_START_BOOKMARK,searchResult.startBookmark);
				values.put(SearchResultDb.COLUMN_END_BOOKMARK, searchResult.endBookmark);
				values.put(SearchResultDb.COLUMN_TEXT_BLURB, searchResult.text);

				// Commit
				db.insert(SearchResultDb.TABLE_SEARCH_RESULTS, null, values);
				
			}
			// Complete our transaction
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.errorWithException(TAG,"Failed to post search results to the database!", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public synchronized void clearSearchResults() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			// Delete all cached results.
			Log.error(TAG, "[clearSearchResults] Attempting to clear previous search results!");
			
			// A where clause of 1 matches every row, so the results of all books are removed and
			// the count of deleted rows is returned.
			int result = db.delete(SearchResultDb.TABLE_SEARCH_RESULTS, "1", null);
			Log.error(TAG, "[clearSearchResults] deleted " + result + " records");
			// Complete our transaction
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.errorWithException(TAG,"Failed to post search results to the database!", e);
		} finally {
			db.endTransaction();

			Log.error(TAG, "[clearSearchResults] Transaction ended");
			
			db.close();
			
			Log.error(TAG, "[clearSearchResults] database closed");
		}
	}
	
	/**
	 * The database is left open because the returned cursor reads from it, so the caller must
	 * close the cursor. Rows come back in _id order, which is the order they were inserted.
	 */
	public synchronized Cursor querySearchResults(Long bookId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String[] columns = {
			SearchResultDb.COLUMN_TOC_TITLE,
			SearchResultDb.COLUMN_TOC_LOCATION,
			SearchResultDb.COLUMN_START_LOCATION,
			SearchResultDb.COLUMN_END_LOCATION,
			SearchResultDb.COLUMN_START_BOOKMARK, 
			SearchResultDb.COLUMN_END_BOOKMARK,
			SearchResultDb.COLUMN_FILE_TYPE,
			SearchResultDb.COLUMN_TEXT_BLURB
		};
		
		Cursor cursor = db.query(SearchResultDb.TABLE_SEARCH_RESULTS, 
				columns, 
				SearchResultDb.COLUMN_BOOK_ID + " = '" + bookId + "'", 
				null, 
				null, 
				null, 
				"_id" + " asc ");
		
		return cursor;
	}
	
	/**
	 * Closes the helper's open database; a later getWritableDatabase or getReadableDatabase call
	 * opens it again.
	 */
	public synchronized void close() {
		dbHelper.close();
	}

}
