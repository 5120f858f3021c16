/*
 * Defines the SQLite schema names for the reader's library, bookmarks and per-book settings, and
 * creates the database through SQLiteOpenHelper. The constants are shared name strings for queries
 * elsewhere. onCreate builds only the bookmarks table, and SQLiteOpenHelper runs it the first time
 * the database file is opened.
 */
package com.talviria.reader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
	
	// Settings
	public static final String ALIGNMENT_KEY = "book_settings_alignment";
	/**
	 * These keys all start with book_settings_. No column created in onCreate uses them, so they
	 * are not names in the schema built here.
	 */
	public static final String TEXT_COLOR_KEY = "book_settings_text_color";
	public static final String BACKGROUND_COLOR_KEY = "book_settings_bkg_color";
	public static final String HIGHLIGHT_COLOR_KEY = "book_settings_highlight_color";	
	public static final String LINK_COLOR_KEY = "book_settings_link_color";	
	public static final String COLOR_THEME_KEY = "book_settings_color_theme";
	public static final String NIGHT_MODE_KEY = "book_settings_night_mode";
	
	// Database constants
	private static final String  DB_NAME = "rentedex_db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
	 * existing databases go through onUpgrade instead of onCreate.
	 */
	private static final int DB_VERSION = 1;

	// Table names
	public static final String LIBRARY_TABLE = "library";
	/**
	 * onCreate writes the bookmarks table name as a literal, so renaming this constant alone would
	 * not rename the created table.
	 */
	public static final String BOOKMARKS_TABLE = "bookmarks";
	public static final String BOOK_SETTINGS_TABLE = "book_settings";



	// Book library table fields
	public static final String TITLE_COLUMN = "title";
	public static final String AUTHOR_COLUMN = "author";
	public static final String IMG_URL_COLUMN = "img_url";
	public static final String TYPE_COLUMN = "type";
	public static final String BOOK_PATH_COLUMN = "book_path";
	public static final String DOWNLOAD_DATE_COLUMN = "download_date";
	public static final String LAST_LOC_COLUMN = "last_loc";
	public static final String BOOK_ID_COLUMN = "book_id";

	// Book bookmarks table fields
	public static final String BOOKMARK_DATE_COLUMN = "bookmark_date";
	public static final String BOOKMARK_LOC_COLUMN = "bookmark_loc";
	public static final String BOOKMARK_EXCERPT_COLUMN = "bookmark_excerpt";
	public static final String BOOKMARK_EXCERPT_START_COLUMN = "bookmark_excerpt_start";
	public static final String BOOKMARK_EXCERPT_END_COLUMN = "bookmark_excerpt_end";
	public static final String BOOKMARK_NOTES_COLUMN = "bookmark_notes";
	/**
	 * Same string as BOOK_ID_COLUMN. onCreate builds this column from BOOK_ID_COLUMN, so the two
	 * must stay equal.
	 */
	public static final String BOOKMARK_BOOK_ID_COLUMN = "book_id";

	// book settings table
	public static final String FONT_SIZE_KEY = "book_settings_font_size";
	public static final String MARGIN_KEY = "book_settings_margin";
	public static final String BRIGHTNESS_KEY = "book_settings_brightness";
	public static final String PAGE_TURN_KEY = "book_settings_page_turn";	
	public static final String PAGE_NUMBER_KEY = "book_settings_page_number";
	public static final String USER_SETTINGS_ENABLED_KEY = "book_settings_user_settings_enabled";
	public static final String FONT_KEY = "book_settings_font";
	public static final String LINE_SPACING_KEY = "book_settings_line_spacing";


	// Constructor
	public Database(Context context) {
		// Passing null uses the default cursor factory. The file is created or opened only when a
		// readable or writable database is first requested.
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	// Creates the bookmarks table
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the autoincrement row key. Location, excerpt and notes are not null, so an insert
		// must supply all three; the excerpt start and end may be left null.
		db.execSQL("create table bookmarks( _id integer primary key autoincrement, " 
				+ BOOK_ID_COLUMN + " integer, "
				+ BOOKMARK_DATE_COLUMN + " long, " 
				+ BOOKMARK_LOC_COLUMN + " string not null, "
				+ BOOKMARK_EXCERPT_COLUMN + " string not null, "
				+ BOOKMARK_EXCERPT_START_COLUMN + " string, "
				+ BOOKMARK_EXCERPT_END_COLUMN + " string, "
				+ BOOKMARK_NOTES_COLUMN + " string not null );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
