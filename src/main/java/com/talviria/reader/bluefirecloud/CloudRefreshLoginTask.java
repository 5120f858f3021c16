/*
 * Tries a login with a stored refresh token and passes the result to a CloudLoginCallback. I/O
 * failures become failed VendorIdLoginResults. A BrokenTokenException instead deletes stored
 * tokens and restarts through doCloudChainedAuthentication with the same callback, so on that path
 * the callback is answered by the chained flow, not here.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.helper.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

final class CloudRefreshLoginTask implements Runnable {
	private static final String TAG = "RentedexCloudTools";

	final String refreshToken;
	final Context context;
	final RentedexCloudTools.CloudLoginCallback callback;
	
	CloudRefreshLoginTask(String refreshToken, Context context, RentedexCloudTools.CloudLoginCallback callback)
	{
		this.refreshToken = refreshToken;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		try{
			LoginResult result = RentedexCloudTools.loginWithRefreshToken(refreshToken, context);
			callback.onLoginResult(result);
		}catch(ClientProtocolException ex){
			// ClientProtocolException is a subclass of IOException, so this catch must come before
			// the IOException one.
			Log.errorWithException(TAG, "[runVendorIdCloudRefreshLogin] Login Post Failed (ClientProtocolException)", ex);
			LoginResult result = new VendorIdLoginResult(null, -1, "[runVendorIdCloudRefreshLogin] Login Post Failed (ClientProtocolException)", false);
			callback.onLoginResult(result);
		}catch(IOException ex){
			Log.errorWithException(TAG, "[runVendorIdCloudRefreshLogin] Login Post Failed (IOException)", ex);
			LoginResult result = new VendorIdLoginResult(null, -1, "[runVendorIdCloudRefreshLogin] Login Post Failed (IOException)", false);
			callback.onLoginResult(result);
		}catch(BrokenTokenException e){
			//this refresh token was bad, lets delete the auth tokens and try getting a new one.
			Log.errorWithException(TAG, "[runVendorIdCloudRefreshLogin] Refresh token broken. Getting new one. ", e);
			// Token files are cleared before the chained authentication so it starts without the
			// rejected token; the callback is handed on rather than called here.
			RentedexCloudTools.clearTokenFiles();
			RentedexCloudTools.doCloudChainedAuthentication(context, callback);
		}
	}

}
