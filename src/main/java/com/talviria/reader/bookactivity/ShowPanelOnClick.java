/*
 * Click handler that calls hideControls(true) on the control panel when its view is tapped.
 */
package com.talviria.reader.bookactivity;

import android.view.View;

class ShowPanelOnClick implements View.OnClickListener 
{

	final ControlPanel cp;
	
	ShowPanelOnClick( final ControlPanel cpin)
	{
		cp = cpin;
	}
	
	@Override
	public void onClick(View v)
	{
		cp.hideControls(true);
	}
}
