/*
 * Static helpers that decide which screen to launch next: a forced Get Books screen when no
 * account is activated, or the configured home screen.
 */
package com.talviria.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talviria.reader.helper.RMUtils;

public class NextActivitySelector
{
	/**
	 * Starts Get Books only when R.string.fi equals "false" and there is no activation. It returns
	 * whether a screen was started, and false on any exception.
	 */
	public static boolean startNextIfNoBooks(Activity activity, Context context)
	{
		try
		{
			boolean bActivityStarted = false;
			String strForceGetBooksDisable = activity.getString(R.string.fi);
			// check for force GetBooksActivity disable string override
			if (strForceGetBooksDisable != null && strForceGetBooksDisable.equalsIgnoreCase("false"))
				if (RMUtils.getActivationCount() == 0) // only when no account is activated
					bActivityStarted = openGetBooksForced(activity, context);
			
			return bActivityStarted;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns true once startActivity succeeds, and finishes the caller so that Get Books replaces
	 * it. Exceptions are printed and return false.
	 */
	public static boolean openGetBooksForced(Activity activity, Context context)
	{
		try
		{
			boolean bActivityStarted = false;
			Intent intent = new Intent(context, GetBooksActivity.class);
			intent.putExtra("GetBooksActivity_KEY_FORCE_REFRESH", true);	 				
			activity.startActivity(intent);	
			bActivityStarted = true;
			activity.finish();
			return bActivityStarted;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	
	public static void openHomeActivity(Context context)
	{
		Intent intent = null;
		
		String strLibraryIsDefaultHome = context.getString(R.string.fs);
		if(strLibraryIsDefaultHome.equalsIgnoreCase("true") )
		{
			intent = new Intent(context, LibraryActivity.class);
		}
		else
		{	// the override string could be invalid, which would default to Get Books
			intent = new Intent(context, GetBooksActivity.class);
		}
		
		context.startActivity(intent);	
	}
		
}
