package com.talviria.reader.data;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.utils.DeviceUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthorizerLibriDe {
	static String logTag = "Authorizer_LibriDe";
	public static boolean isLibriDe() {
		boolean result = false;
		
		String authUrl = "";

		try {
			authUrl += App.loadString(R.string.auth_url);

			Uri uri = Uri.parse(authUrl);
			
			Dump.dumpAndroidUri(logTag, uri);
			
			// Only the host suffix of the configured URL decides this; any exception yields false.
			if (authUrl.toLowerCase().endsWith(".bookseller.example")) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return result;
	}
	
	public static String buildUrlWithDeviceInfo(String raw) {
		// Modify the Raw:
		String rawOut = "";
		
		String toUse = "";
		String deviceId = DeviceUtils.getDeviceIdentifier(logTag);
		toUse += deviceId;
		// Uses the first activation; throws if the activator has none.
		String username = App.getActivator().getActivations()[0].getUsername();
		toUse += username;
		
		if (true) {
			// SHA1 hash of iden
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA-1");
				// Uses the platform default charset, so the hash depends on it.
				md.update(toUse.getBytes());
				byte byteData[] = md.digest();
				// Flags 0 give standard Base64 with a trailing newline, which the URL encoding
				// escapes.
				String result = Base64.encodeToString(byteData, 0);//android.util.Base64
				
				// device_id is the SHA1 hash of the device identifier concatenated with the username.

				String escapedStr = URLEncoder.encode(result);	
				rawOut += raw;
				rawOut += "?device_id=" + escapedStr;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();				
				// Without SHA-1 a literal "unknown" is sent so the query still starts with "?".
				rawOut += raw + "?device_id=unknown";
			}
		}
		
		// Model and brand are URL-encoded because they may contain spaces.
		String escapedStr = URLEncoder.encode(Build.MODEL);
		// model will be the result of android.os.Build.MODEL 
		rawOut += "&model=" + escapedStr;
		
		escapedStr = URLEncoder.encode(Build.MANUFACTURER);

		// brand will be the result of android.os.Build.MANUFACTURER 
		rawOut += "&brand=" + escapedStr;
		
		// Last is hardcoded access=rentedex, comes after model and brand
		rawOut += "&access=rentedex";
		
		return rawOut;
	}
}
