/*
 * Decides from two string resources whether the get-books button shows: only when the external
 * get-books setting is null or empty and the disable setting is not "true" in any letter case.
 */
package com.talviria.reader.helper;

import android.content.Context;

import com.talviria.reader.R;

public class AuthenticationHelper
{
	private static final String TAG = "AuthenticationHelper";

	private static final String LOGIN_FRAGMENT_KEY = "BFR.login_fragment";


	public static boolean shouldShowGetBooks( Context context )
	{
		boolean result = false;

		//External get books setting
		String externalGetBooks = context.getString( R.string.eC );

		//Setting that hides the get books button when "true"
		String disableGetBooks= context.getString( R.string.fs );
		// Example: a disable value of "TRUE" gives false, while "false" or null gives true.
		boolean showGetBooks = disableGetBooks == null || ( !disableGetBooks.equalsIgnoreCase("true") ) ? true : false;
		Log.error(TAG, "externalGetBooks: " + externalGetBooks );
		Log.error(TAG, "showGetBooks: " + showGetBooks );

		if( ( externalGetBooks == null || externalGetBooks.length() == 0 ) && showGetBooks )
		{
			result = true;
		}

		return result;
	}
}
