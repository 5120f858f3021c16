/*
 * Turns result codes posted to this handler into fragment messages on the get-books activity. Each
 * call first hides progress dialog 1, then picks a title and text by msg.what. Only code 0, which
 * can open the newest book, and code 1200, which can open general info, attach click listeners.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.helper.Log;

class GetBooksMessageHandler extends Handler
{
	final GetBooksActivity activity;
	
	GetBooksMessageHandler(GetBooksActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	
	@Override
	public synchronized void handleMessage(Message msg)
	{
		// The null check guards only this log line.
		if (msg != null)
			Log.debug("BFR.GetBooksActivity", "handleMessage " + msg.arg1 + " " + msg.arg2 + " " + msg.what + " " + ((msg.obj != null) ? msg.obj.toString() : ""));
		try
		{
			// The progress dialog is hidden for every code, before any message is shown.
			activity.setProgressDialogVisibility(1, false);
			
			// Both listeners are built on every call, but only cases 0 and 1200 pass them on.
			OpenBookClickListener openBookClickListener = new OpenBookClickListener(this);
			
			GeneralInfoClickListener showGeneralInfoClickListener = new GeneralInfoClickListener(this);
			
			switch (msg.what)
			{
				// Two-button message: the first button has no listener and the second opens the
				// book with the largest library id.
				case 0:
				{
					activity.showFragmentMessage(activity.getString(R.string.dr), activity.getString(R.string.dp), activity.getString(R.string.dn), null, activity.getString(R.string.do__2),
						openBookClickListener, false);
				}
					break;
				
				case 1300:
				{
					activity.showFragmentMessage(activity.getString(R.string.dx), activity.getString(R.string.ew), null, true);
				}
					break;
				
				case 1101:
				{
					activity.showFragmentMessage(activity.getString(R.string.dx), activity.getString(R.string.dv), null, false);
				}
					break;
				
				// 1002 is the same failure code that GetBooksAuthHandler handles.
				case 1002:
				{
					activity.showFragmentMessage(activity.getString(R.string.bG), activity.getString(R.string.bF), null, false);
				}
					break;
				
				case 1103:
				{
					// When App.isEnabled is true, 1103 opens the add-account form instead of a
					// message.
					if (App.isEnabled())
					{
						activity.showAddAccountForm(null);
					}
					else
					{
						activity.showFragmentMessage(activity.getString(R.string.df), activity.getString(R.string.de), null, true);
					}
				}
					break;
				
				case 1104:
				{
					activity.showFragmentMessage(activity.getString(R.string.dh), activity.getString(R.string.dg), null, true);
				}
					break;
				
				case 1107:
				{
					activity.showFragmentMessage(activity.getString(R.string.dt), activity.getString(R.string.ds), null, true);
				}
					break;
				
				case 1108:
				{
					activity.showFragmentMessage(activity.getString(R.string.dF), activity.getString(R.string.dE), null, true);
				}
					break;
				
				case 1105:
				{
					activity.showFragmentMessage(activity.getString(R.string.dI), activity.getString(R.string.dH), null, true);
				}
					break;
				
				case 1106:
				{
					activity.showFragmentMessage(activity.getString(R.string.dA), activity.getString(R.string.dz), null, true);
				}
					break;
				
				case 1109:
				{
					activity.showFragmentMessage(activity.getString(R.string.dC), activity.getString(R.string.dB), null, true);
				}
					break;
				
				case 1110:
				{
					// 1110 uses the same string for both title and text.
					activity.showFragmentMessage(activity.getString(R.string.hV), activity.getString(R.string.hV), null, true);
				}
					break;
				
				case 1200:
				{
					// The first button opens the general info screen and the second has no
					// listener.
					activity.showFragmentMessage(activity.getString(R.string.ht), activity.getString(R.string.hs), activity.getString(R.string.z), showGeneralInfoClickListener, activity
						.getString(R.string.hz), null, false);
					
					break;
				}
				
				case 2302:
				{
					activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hK), null, true);
					break;
				}
				
				case 2301:
				{
					activity.showFragmentMessage(activity.getString(R.string.hJ), activity.getString(R.string.hI), null, true);
					break;
				}
				
				// Any code not listed above gets the generic message.
				default:
				{
					activity.showFragmentMessage(activity.getString(R.string.dy), activity.getString(R.string.dw), null, false);
				}
					break;
			}
		}
		catch (Exception e)
		{
			// Any exception is only printed, including the one a null msg raises when the switch
			// reads msg.what.
			e.printStackTrace();
		}
	}
}
