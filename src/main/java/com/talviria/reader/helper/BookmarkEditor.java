/*
 * Builds Bookmark records for the current book and document, then stores them directly or hands
 * them to the activity's bookmark editor. Each addBookmark variant does nothing when App's library
 * has no current book or document. Otherwise it stamps the date and book id and takes the location
 * from a title, the start location, or the host's current position. It records an excerpt range
 * only when both ends are given. saveBookmark may highlight that range, stores the bookmark, sends
 * MESSAGE_SAVED on success and reports an analytics event.
 */
package com.talviria.reader.helper;

import android.content.Context;
import android.os.Handler;

import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.App;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Bookmark;
import com.talviria.reader.data.Document;

import java.util.Date;

public class BookmarkEditor
{
	private static final String TAG = "BookmarkEditor";

	// Messages sent to the handler
	public static final int MESSAGE_SAVED = 0;
	public static final int MESSAGE_DELETED = 1;
	/**
	 * Sent when the selected range yields no text; in that case no edit dialog opens.
	 */
	public static final int MESSAGE_INVALID = 2;
	public static final int MESSAGE_CANCELLED = 3;

	/*----------------------------------------------------------------------------
	* Externally visible methods
	-----------------------------------------------------------------------------*/

	public BookmarkEditor(Context context)
	{
	}

	/**
	 * Both locations are null, so this takes the whole-page path and opens the editor with no
	 * handler.
	 */
	public void addBookmark(SherlockFragmentAlertActivity activity)
	{
		addBookmark( null, null, null, activity );
	}

	public void addBookmark(Handler messageHandler, SherlockFragmentAlertActivity activity)
	{
		addBookmark( null, null, messageHandler, activity );
	}

	/**
	 * Saves without the dialog. The location always comes from the host's current position. With
	 * both ends, the excerpt is the range text, which may be null; saveBookmark then skips the
	 * highlight.
	 */
	public void addBookmark(RMLocation pageBegin, RMLocation pageEnd, Handler messageHandler)
	{
		final Book book = App.getLibrary().getCurrentBook();
		final Document doc = App.getLibrary().getDocument();
		if ( book != null && doc != null )
		{
			final Bookmark bookmark = new Bookmark();
			bookmark.date = new Date();
			bookmark.bookId = book.getId();

			RMDocumentHost host = doc.getHost();
			bookmark.location = host.getBookmark();

			String pageLeftBookmark;
			String pageRightBookmark;

			// A missing end means the whole page is bookmarked: the excerpt is empty, the start
			// equals the location and there is no end.
			if ( pageBegin == null || pageEnd == null )
			{
				// bookmarked the entire page
				bookmark.excerpt = "";
				bookmark.excerptStart = bookmark.location;
				bookmark.excerptEnd = null;
			}
			else
			{
				RMLocationRange pageRange = new RMLocationRange( pageBegin, pageEnd, host );
				bookmark.excerpt = host.getTextInRange( pageRange ); //this could be null

				pageLeftBookmark = pageBegin.getBookmark();
				pageRightBookmark = pageEnd.getBookmark();

				bookmark.excerptStart = pageLeftBookmark;
				bookmark.excerptEnd = pageRightBookmark;
			}

			//Add our new bookmark to the database using the bookmarks service
			saveBookmark( bookmark, true, messageHandler );
		}
	}

	/**
	 * A non-null title is stored as the location in place of the host bookmark, and also as the
	 * excerpt start.
	 */
	public void addBookmark(String title, Handler messageHandler, SherlockFragmentAlertActivity activity)
	{
		final Book book = App.getLibrary().getCurrentBook();
		final Document doc = App.getLibrary().getDocument();
		if ( book != null && doc != null )
		{
			final Bookmark bookmark = new Bookmark();
			bookmark.date = new Date();
			bookmark.bookId = book.getId();

			if ( title != null )
			{
				bookmark.location = title;
			}
			else
			{
				RMDocumentHost host = doc.getHost();
				bookmark.location = host.getBookmark();
			}

			bookmark.excerpt = "";
			bookmark.excerptStart = bookmark.location;
			bookmark.excerptEnd = null;
			//Launch the dialog for the user to edit the bookmark
			openBookmarkEditor( bookmark, true, messageHandler, activity );
		}
	}

	/**
	 * The location prefers pageBegin's bookmark, and the result goes to the edit dialog rather
	 * than to storage.
	 */
	public void addBookmark(RMLocation pageBegin, RMLocation pageEnd, Handler messageHandler, SherlockFragmentAlertActivity activity)
	{
		final Book book = App.getLibrary().getCurrentBook();
		final Document doc = App.getLibrary().getDocument();
		if ( book != null && doc != null )
		{
			final Bookmark bookmark = new Bookmark();
			bookmark.date = new Date();
			bookmark.bookId = book.getId();

			RMDocumentHost host = doc.getHost();

			if ( pageBegin != null )
			{
				bookmark.location = pageBegin.getBookmark();
			}
			else
			{
				bookmark.location = host.getBookmark();
			}


			String pageLeftBookmark;
			String pageRightBookmark;

			if ( pageBegin == null || pageEnd == null )
			{
				// bookmarked the entire page
				bookmark.excerpt = "";
				bookmark.excerptStart = bookmark.location;
				bookmark.excerptEnd = null;
			}
			else
			{
				RMLocationRange pageRange = new RMLocationRange( pageBegin, pageEnd, host );
				String fake = host.getTextInRange( pageRange );

				// Null text aborts before the dialog opens. Precondition: messageHandler must be
				// non-null on this path, or sendEmptyMessage throws NullPointerException.
				if ( fake == null )
				{
					messageHandler.sendEmptyMessage( BookmarkEditor.MESSAGE_INVALID );
					return;
				}

				bookmark.excerpt = fake;

				pageLeftBookmark = pageBegin.getBookmark();
				pageRightBookmark = pageEnd.getBookmark();

				bookmark.excerptStart = pageLeftBookmark;
				bookmark.excerptEnd = pageRightBookmark;
			}

			//Launch the dialog for the user to edit the bookmark
			openBookmarkEditor( bookmark, true, messageHandler, activity );

		}
	}

	public void openBookmarkEditor(Bookmark bookmark, boolean showHighlight, Handler messageHandler, SherlockFragmentAlertActivity activity)
	{
		activity.editBookmark( bookmark, showHighlight, messageHandler );
	}

	//Save the bookmark to the bookmarks database using the bookmark service
	public static void saveBookmark(Bookmark bookmark, boolean showHighlight, Handler messageHandler)
	{
		// Precondition: a document must be open, because its host is read before any check.
		Document doc = App.getLibrary().getDocument();
		RMDocumentHost host = doc.getHost();

		// Example: a whole-page bookmark has excerpt "" and excerptEnd null, so no highlight is
		// drawn even when showHighlight is true.
		if ( showHighlight && bookmark.excerpt != null && bookmark.excerpt.length() > 0 && bookmark.excerptStart != null && bookmark.excerptEnd != null )
		{
			RMLocation location1 = host.getLocationFromBookmark( bookmark.excerptStart );
			RMLocation location2 = host.getLocationFromBookmark( bookmark.excerptEnd );
			RMLocationRange rangeFilled = new RMLocationRange( location1, location2, host );
			highlightRange( rangeFilled );
		}

		// Without a current book nothing is stored and no message is sent, but the analytics call
		// below still runs.
		if ( App.getLibrary() != null && App.getLibrary().getCurrentBook() != null )
		{
			boolean success = App.getLibrary().storeBookmark( App.getLibrary().getCurrentBook().getId(), bookmark, messageHandler );

			// A failed store sends nothing, so handlers see MESSAGE_SAVED only for a stored
			// bookmark.
			if ( success && messageHandler != null )
			{
				messageHandler.sendEmptyMessage( BookmarkEditor.MESSAGE_SAVED );
			}
		}

		AnalyticUtils.reportBookmarkEvent( App.getLibrary().getCurrentBook(), bookmark, showHighlight, false, App.getCurrentActivity(), host );
	}

	// Draws an annotation highlight over the range and returns its id
	private static int highlightRange(RMLocationRange range)
	{
		Log.error( TAG, "[drawHighlight] Adding the following highlight " + range.toString() );
		RMDocumentHost host = App.getLibrary().getDocument().getHost();

		// The returned id is what lets the colour change below target this new highlight.
		int id = host.addHighlight( range, RMDocumentHost.HighlightType.ANNOTATION );

		BookSettings settings = BookSettings.getInstance();
		host.changeHighlightColor( RMDocumentHost.HighlightType.ANNOTATION, id, settings.highlightColor );

		return id;
	}
}
