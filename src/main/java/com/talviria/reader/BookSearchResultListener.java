/*
 * Receives the result of a library book search started from the get-books web view. A found book
 * becomes the library's current book and opens in the reader. A miss that carries a follow-up URL
 * hands that URL to the activity's download flow.
 */
package com.talviria.reader;

import android.content.Intent;

import com.talviria.reader.data.Book;
import com.talviria.reader.data.Library;

class BookSearchResultListener implements Library.OnBookSearchResultListener
{
	final GetBooksWebViewClient webClient;
	final Library lib;
	
	
	BookSearchResultListener(GetBooksWebViewClient webClient, Library lib)
	{
		this.webClient = webClient;
		this.lib = lib;
	}
	
	
	@Override
	public void onBookFound(Book book)
	{
		Intent intent = null;
		if (book != null)
		{
			// The current book is set before the reader starts, and the reload extra makes the
			// reader load it afresh.
			lib.setCurrentBook(book);
			intent = new Intent(webClient.app, BookActivity.class);
			intent.putExtra("bfr.key_do_reload", true);
		}
		if (intent != null)
			webClient.app.startActivity(intent);
	}
	
	
	@Override
	public void onBookNotFound(String next_url)
	{
		// A null next URL ends the search without any action.
		if (next_url != null)
			webClient.app.downloadAndComplete(next_url, false, false, null);
	}
}
