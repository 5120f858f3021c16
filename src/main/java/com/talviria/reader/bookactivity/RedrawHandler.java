/*
 * Handler that ignores message contents: any message it gets calls drawCurrent(false) on the book
 * activity.
 */
package com.talviria.reader.bookactivity;

import android.os.Handler;
import android.os.Message;

class RedrawHandler extends Handler
{
	final ControlPanel cp;
	
	RedrawHandler( final ControlPanel cpin )
	{
		super();
		this.cp = cpin;
		return;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		cp.bookActivity.drawCurrent(false);
		return;
	}
}
