/*
 * Click listener that calls tryWebRefresh on the get-books activity each time its view is tapped.
 */
package com.talviria.reader;

import android.view.View;

class WebRefreshClickListener2 implements android.view.View.OnClickListener
{
	final GetBooksActivity activity;
	
	WebRefreshClickListener2(GetBooksActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View v)
	{
		activity.tryWebRefresh();
	}
}
