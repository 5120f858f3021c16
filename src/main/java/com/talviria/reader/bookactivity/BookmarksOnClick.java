/*
 * Opens the bookmarks screen from the book's control panel, first storing 1 under the
 * "book_detail_origin" preference key through Prefs.
 */
package com.talviria.reader.bookactivity;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.data.Prefs;
import com.talviria.reader.detail.BookmarksActivity;

class BookmarksOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	BookmarksOnClick( final ControlPanel cpin )
	{
		this.cp = cpin;
	}
	
	@Override
	public void onClick(View v) 
	{
		Prefs.setInt("book_detail_origin", 1);
		cp.bookActivity.startActivity(new Intent(cp.context, BookmarksActivity.class));
	}
}
