/*
 * Handles OPDS load results. Code 2000 post-processes the activity's mOpdsData, 2101 and 2201 show
 * error messages, and any other code is re-posted to the wrapped handler.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.helper.Log;

class OpdsMessageHandler2 extends Handler
{
	final GetBooksActivity activity;
	final Handler handler;
	
	OpdsMessageHandler2(GetBooksActivity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}
	
	
	@Override
	public synchronized void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 2000:
			{
				// OpdsLoadRunnable writes mOpdsData before it posts 2000; if the data is null
				// here, 2100 is sent to the wrapped handler.
				if (activity.mOpdsData != null)
				{
					activity.opdsPostProcessing(activity.mOpdsData, handler);
				}
				else
				{
					Log.error("BFR.GetBooksActivity", "Error! Our OPDS processing ended up giving us a null object! -- Nothing to download!");
					handler.sendEmptyMessage(2100);
				}
			}
				break;
			
			case 2101:
			{
				activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hL), null, true);
			}
				break;
			
			case 2201:
			{
				activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hM), null, true);
			}
				break;
			
			default:
				// Only the what code is re-posted; arg1, arg2 and obj are dropped.
				handler.sendEmptyMessage(msg.what);
				break;
		}
	}
}
