/*
 * Starts LibraryActivity from the get-books screen. Unlike the import path, the current activity
 * is not finished.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;

class LibraryOpenClickListener implements View.OnClickListener {

	final GetBooksActivity activity;

	LibraryOpenClickListener(final GetBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent intent = new Intent(this.activity, LibraryActivity.class);
		this.activity.startActivity(intent);
	}
}
