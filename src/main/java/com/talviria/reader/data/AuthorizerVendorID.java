/*
 * Static helpers for vendor-ID login. One reports whether a vendor ID resource is set; the other
 * reads a name and password from a URI path and passes them, with an authority and a handler, to
 * the app's authorizer.
 */
package com.talviria.reader.data;

import android.net.Uri;
import android.os.Handler;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;

import java.util.List;

public class AuthorizerVendorID
{
	private static String _Log_Tag = "BFR.Authorizer_Vendor_ID";

	public static boolean has_Vendor_ID() {
		boolean f_Result = false;
		try {
			// Any exception while loading the resource leaves the result false.
			f_Result = (App.loadString(R.string.az).length() > 0);
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return f_Result;
	}

	public static void activate_From_URI(String _Uri_String, String _Authority, Handler _Handler) {
		try {
			// Example: a path of /alice/pw gives name alice and pass pw; missing segments stay
			// empty strings. Failures are only printed and never reach the handler.
			List<String> _List = android.net.Uri.parse(_Uri_String).getPathSegments();
			String _Name = "";
			String _Pass = "";
			if (_List.size() > 0)
				_Name = _List.get(0);
			if (_List.size() > 1)
				_Pass = _List.get(1);
			// The password is written as *** in this log line.
			Log.debug(_Log_Tag, "App.getAuthorizer().activateForAuthority(_Name, _Pass, _Authority, _Handler)  / '" + _Name + "' / '***' / '" + _Authority + "' / '" + _Handler);
			App.getAuthorizer().activateForAuthority(_Name, _Pass, _Authority, _Handler);
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
	}
}
