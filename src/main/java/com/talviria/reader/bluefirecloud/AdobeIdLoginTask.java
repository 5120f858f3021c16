/*
 * Packages an Adobe ID login as a Runnable: it calls RentedexCloudTools.loginWithAdobeId and
 * passes the outcome to a CloudLoginCallback. The two caught network failures become an
 * unsuccessful VendorIdLoginResult, so the callback is still called on those paths.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.helper.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

final class AdobeIdLoginTask implements Runnable {
	private static final String TAG = "RentedexCloudTools";

	final String adobeId;
	final String password;
	final Context context;
	final RentedexCloudTools.CloudLoginCallback callback;
	
	AdobeIdLoginTask(String adobeId, String password, Context context, RentedexCloudTools.CloudLoginCallback callback)
	{
		this.adobeId = adobeId;
		this.password = password;
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		LoginResult result = null;
		try{
			result = RentedexCloudTools.loginWithAdobeId(adobeId, password, context);
		}catch(ClientProtocolException ex){
			// ClientProtocolException extends IOException, so it has to be caught first to get its
			// own log text and message.
			Log.errorWithException(TAG, "[runAdobeIdCloudLoginPost] Login Post Failed (ClientProtocolException)", ex);
			// Null vendor id, code -1 and success false mark a failure; the message repeats the
			// log text so the two exception kinds stay distinguishable.
			result = new VendorIdLoginResult(null, -1, "[runAdobeIdCloudLoginPost] Login Post Failed (ClientProtocolException)", false);
		}catch(IOException ex){
			Log.errorWithException(TAG, "[runAdobeIdCloudLoginPost] Login Post Failed (IOException)", ex);
			result = new VendorIdLoginResult(null, -1, "[runAdobeIdCloudLoginPost] Login Post Failed (IOException)", false);
		}
		// Runs on whichever thread executes this task; LoginResultHandler, for example, reposts
		// the result to the UI thread itself.
		callback.onLoginResult(result);
	}

}
