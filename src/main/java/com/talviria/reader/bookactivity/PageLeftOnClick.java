/*
 * Click handler that forwards a tap to the book activity's left page turn.
 */
package com.talviria.reader.bookactivity;

import android.view.View;

class PageLeftOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	PageLeftOnClick( final ControlPanel cpin )
	{
		this.cp = cpin;
	}
	
	@Override
	public void onClick(View v)
	{
		cp.bookActivity.pageTurnLeft();
	}
}
