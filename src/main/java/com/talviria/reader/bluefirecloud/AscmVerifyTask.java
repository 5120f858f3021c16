/*
 * Fetches the text at an ASCM URL, then hands that text and the expected value to
 * ExtStorageAccess.downloadFile and reports to a SyncStatusListener. A read failure or a false
 * download result ends in onError; only a true result calls onLoginExpired.
 */
package com.talviria.reader.bluefirecloud;

import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.helper.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

final class AscmVerifyTask implements Runnable {
	private static final String TAG = "RentedexCloudTools";

	final String ascmUrl;
	final RentedexCloudTools.SyncStatusListener ascmCallback;
	final String expectedValue;
	
	AscmVerifyTask(String ascmUrl, RentedexCloudTools.SyncStatusListener callback, String expectedValue)
	{
		this.ascmUrl = ascmUrl;
		this.ascmCallback = callback;
		this.expectedValue = expectedValue;
	}

	@Override
	public void run() {
		StringBuilder builder = new StringBuilder("");
		try{
			URL url = new URL(ascmUrl);
			URLConnection urlConn = url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));   
			// Lines are joined without separators, so line breaks in the response are dropped
			// before the text is used.
			String line = reader.readLine();
			while(line != null){
				builder.append(line);
				line = reader.readLine();
			}
		}catch(IOException e){
			Log.errorWithException(TAG, "Trouble obtaining ascm url...", e);
			ascmCallback.onError();
			return;
		}

		if(ExtStorageAccess.downloadFile(builder.toString(), expectedValue)){
			ascmCallback.onLoginExpired();
		}else
			ascmCallback.onError();
	}

}
