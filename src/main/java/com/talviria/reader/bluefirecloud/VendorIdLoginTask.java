/*
 * Runs a username/password login for one vendor id on whatever thread executes it and passes the
 * outcome to the callback. ClientProtocolException and IOException are turned into an unsuccessful
 * VendorIdLoginResult with a null first argument and -1. Because of this, the callback sees a
 * failed result rather than an exception.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.helper.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

final class VendorIdLoginTask implements Runnable {
	
	final String vendorId;
	final String username;
	final String password;
	final Context context;
	final RentedexCloudTools.CloudLoginCallback callback;
	
	VendorIdLoginTask(String vendorId, String username, String password, Context context, RentedexCloudTools.CloudLoginCallback callback) {
		this.vendorId = vendorId;
		this.username = username;
		this.password = password;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		LoginResult res = null;
		try {
			res = RentedexCloudTools.loginWithUsernamePassword(vendorId, username, password, context);
		} catch(ClientProtocolException e) {
			Log.errorWithException("RentedexCloudTools", "[runVendorIdCloudLogin] Login Post Failed (ClientProtocolException)", e);
			res = new VendorIdLoginResult(null, -1, "[runVendorIdCloudLogin] Login Post Failed (ClientProtocolException)", false);
		} catch(IOException e) {
			Log.errorWithException("RentedexCloudTools", "[runVendorIdCloudLogin] Login Post Failed (IOException)", e);
			res = new VendorIdLoginResult(null, -1, "[runVendorIdCloudLogin] Login Post Failed (IOException)", false);
		}
		// res may be null if loginWithUsernamePassword returns null; RefreshLoginCallback checks
		// for that.
		callback.onLoginResult(res);
	}
}
