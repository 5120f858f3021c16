/*
 * On click, passes control to the get-books activity's tryWebRefresh.
 */
package com.talviria.reader;

import android.view.View;

class WebRefreshClickListener implements View.OnClickListener {

	final GetBooksActivity activity;

	WebRefreshClickListener(final GetBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		this.activity.tryWebRefresh();
	}
}
