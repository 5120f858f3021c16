/*
 * Opens the library screen from the get-books activity when its view is tapped, by starting
 * LibraryActivity with an explicit intent.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;

class OpenLibraryClickListener2 implements android.view.View.OnClickListener
{
	final GetBooksActivity activity;
	
	OpenLibraryClickListener2(GetBooksActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(activity, LibraryActivity.class);
		activity.startActivity(intent);
	}
}
