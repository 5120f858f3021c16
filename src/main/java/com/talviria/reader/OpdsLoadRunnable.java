/*
 * Loads an OPDS feed into the activity's mOpdsData and then posts code 2000 to the given handler
 * so that the feed can be processed.
 */
package com.talviria.reader;

import android.os.Handler;

import com.talviria.reader.data.OPDSData;

class OpdsLoadRunnable implements Runnable
{
	final GetBooksActivity activity;
	final String url;
	final Handler handler;
	
	OpdsLoadRunnable(GetBooksActivity activity, String url, Handler handler)
	{
		this.activity = activity;
		this.url = url;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		activity.mOpdsData = OPDSData.loadFeed(url, handler);
		// A null feed posts nothing from here; loadFeed also receives the handler.
		if (activity.mOpdsData != null)
		{
			handler.sendEmptyMessage(2000);
		}
	}
}
