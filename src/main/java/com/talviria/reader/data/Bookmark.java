package com.talviria.reader.data;

import java.util.Date;

/**
 * One bookmark, note or highlight of a book: a row of the bookmarks table (see Database). The
 * field names follow the table's columns; a new bookmark has id -1 until Library.storeBookmark
 * inserts it.
 */
public class Bookmark
{
    /** Row id (_id); -1 while the bookmark has not been stored. */
    public long id = -1;

    /** Id of the book the bookmark belongs to (book_id). */
    public long bookId;

    /** Creation time (bookmark_date). */
    public Date date;

    /** Bookmark string of the bookmarked position (bookmark_loc). */
    public String location;

    /** Selected text; empty for a whole-page bookmark (bookmark_excerpt). */
    public String excerpt;

    /** Bookmark strings of the start and end of the highlighted range (bookmark_excerpt_start/end). */
    public String excerptStart;
    public String excerptEnd;

    /** The user's note (bookmark_notes); the column is not null, so it starts empty. */
    public String notes = "";

    /**
     * Leaves id at -1 and notes empty; every other field stays null or zero until set.
     */
    public Bookmark()
    {
    }
}
