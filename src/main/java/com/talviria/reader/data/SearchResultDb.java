/*
 * Defines the SQLite table that SearchResultCache uses for search hits and creates it on first
 * use. On a version upgrade the table is dropped and rebuilt, so cached results do not survive an
 * upgrade.
 */
package com.talviria.reader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchResultDb extends SQLiteOpenHelper {
	/**
	 * The column names are public so that SearchResultCache builds its inserts and queries from
	 * the same constants.
	 */
	public static final String TABLE_SEARCH_RESULTS = "search_results";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_FILE_TYPE = "file_type";
	public static final String COLUMN_TOC_LOCATION = "toc_location";
	public static final String COLUMN_TOC_TITLE = "toc_title";
	public static final String COLUMN_START_LOCATION = "start_location";
	public static final String COLUMN_END_LOCATION = "end_location";
	public static final String COLUMN_START_BOOKMARK = "start_bookmark";
	public static final String COLUMN_END_BOOKMARK = "end_bookmark";
	public static final String COLUMN_TEXT_BLURB = "text_blurb";
	
	private static final String DATABASE_NAME = "bfr_search_database";
	
	/// !!! - Change this when the schema changes
	private static final int DATABASE_VERSION = 3;

	/**
	 * Passing DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade when an existing database has
	 * a lower version.
	 */
	public SearchResultDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement _id gives each row a rising id, which querySearchResults uses to
		// return hits in insertion order.
		db.execSQL("create table " + TABLE_SEARCH_RESULTS + "( "
				+ "_id" + " integer primary key autoincrement, "
				+ COLUMN_BOOK_ID + " integer, "
				+ COLUMN_FILE_TYPE + " integer, "
				+ COLUMN_TOC_LOCATION + " double, "
				+ COLUMN_TOC_TITLE + " string, "
				+ COLUMN_START_LOCATION + " string not null, "
				+ COLUMN_END_LOCATION + " string not null, "
				+ COLUMN_START_BOOKMARK + " string not null, "
				+ COLUMN_END_BOOKMARK + " string not null, "
				+ COLUMN_TEXT_BLURB + " string "
				+ ");");
	}

	/**
	 * Upgrading discards all stored rows. The recreated table declares the start and end locations
	 * as double, while onCreate declares them as string.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			db.execSQL("drop table if exists " + TABLE_SEARCH_RESULTS);
			db.execSQL("create table " + TABLE_SEARCH_RESULTS + "( "
					+ "_id" + " integer primary key " + "autoincrement, "
					+ COLUMN_BOOK_ID + " integer, "
					+ COLUMN_FILE_TYPE + " integer, "
					+ COLUMN_TOC_LOCATION + " double, "
					+ COLUMN_TOC_TITLE + " string, "
					+ COLUMN_START_LOCATION + " double not null, "
					+ COLUMN_END_LOCATION + " double not null, "
					+ COLUMN_START_BOOKMARK + " string not null, "
					+ COLUMN_END_BOOKMARK + " string not null, "
					+ COLUMN_TEXT_BLURB + " string "
					+ ");");
		}
	}

}
