/*
 * Click handler that asks the book activity to show its search panel.
 */
package com.talviria.reader.bookactivity;

import android.view.View;

class SearchPanelOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	SearchPanelOnClick( final ControlPanel cpin )
    {
    	this.cp = cpin;
    }

	@Override
	public void onClick(View v)
	{
		cp.bookActivity.showSearchPanel();
	}
}
