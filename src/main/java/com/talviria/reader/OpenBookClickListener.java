/*
 * Opens the reader on the library book with the largest id when a message-fragment button is
 * tapped.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;

class OpenBookClickListener implements View.OnClickListener
{
	final GetBooksMessageHandler messageHandler;
	
	OpenBookClickListener(GetBooksMessageHandler messageHandler)
	{
		this.messageHandler = messageHandler;
	}
	
	@Override
	public void onClick(View view)
	{
		try
		{
			long id = App.getLibrary().getLargestId();
			// A negative id leaves the current book unchanged, but the reader still opens with the
			// reload extra.
			if (id >= 0)
				App.getLibrary().setCurrentBookId(id);
			Intent intent = new Intent(messageHandler.activity, BookActivity.class);
			intent.putExtra("bfr.key_do_reload", true);
			messageHandler.activity.startActivity(intent);
		}
		catch (Exception e)
		{
			// Failures are only printed.
			e.printStackTrace();
		}
	}
}
