/*
 * Click handler that forwards a tap to the book activity's right page turn.
 */
package com.talviria.reader.bookactivity;

import android.view.View;

class PageRightOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	PageRightOnClick( final ControlPanel cpin )
	{
		this.cp = cpin;
	}
	
	@Override
	public void onClick(View v)
	{
		cp.bookActivity.pageTurnRight();
	}
}
