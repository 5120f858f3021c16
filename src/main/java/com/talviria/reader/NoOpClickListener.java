/*
 * A click listener with an empty onClick, so tapping its view has no effect.
 */
package com.talviria.reader;

import android.view.View;

class NoOpClickListener implements View.OnClickListener
{
	final GetBooksActivity activity;
	
	NoOpClickListener(GetBooksActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
	}
}
