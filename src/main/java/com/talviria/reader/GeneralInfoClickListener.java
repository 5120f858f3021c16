/*
 * Opens the general info screen when a button in a get-books message fragment is tapped, reaching
 * the activity through the message handler.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;

class GeneralInfoClickListener implements View.OnClickListener
{
	final GetBooksMessageHandler messageHandler;
	
	GeneralInfoClickListener(GetBooksMessageHandler messageHandler)
	{
		this.messageHandler = messageHandler;
	}
	
	@Override
	public void onClick(View view)
	{
		try
		{
			Intent info = new Intent(messageHandler.activity, GeneralInfoActivity.class);
			messageHandler.activity.startActivity(info);
		}
		catch (Exception e)
		{
			// If the screen fails to start, the error is only printed and the tap has no effect.
			e.printStackTrace();
		}
	}
}
