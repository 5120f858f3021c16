/*
 * Posts saved login data to the cloud login endpoint and turns the reply into a
 * VendorIdLoginResult for a CloudLoginCallback. The URL is a string resource formatted with
 * RentedexCloudTools.getCloudBaseUrl, with "login" appended, and the body is a single form field.
 * A 200 reply is classified with Token.getTokenType. Each branch shown, including empty post data
 * and the three caught exceptions, ends by calling the callback once.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.R;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.PageResultToken;
import com.talviria.reader.booksync.SyncErrorToken;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.helper.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class CloudPostTask implements Runnable {
	private static final String TAG = "RentedexCloudTools";

	final Context context;
	final String postData;
	final RentedexCloudTools.CloudLoginCallback callback;
	CloudPostTask(Context context, String postData, RentedexCloudTools.CloudLoginCallback callback)
	{
		this.context = context;
		this.postData = postData;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		try {
			// A new client is created on each run, so no connection state carries over between
			// posts.
			HttpClient httpClient = new DefaultHttpClient();
			
			StringBuilder urlBuilder = new StringBuilder();
			String cloudUrl = RentedexCloudTools.getCloudBaseUrl(context);
			
			// The formatted resource must end where "login" can be appended directly, since no
			// separator is added here.
			String baseUrl = context.getString(R.string.cj, cloudUrl);
			urlBuilder.append(baseUrl);
			urlBuilder.append("login");
            Log.debug(TAG, "CLOUD URL:" + urlBuilder.toString());
			HttpPost request = new HttpPost(urlBuilder.toString());

			List<NameValuePair> requestParams = new ArrayList<NameValuePair>(1);
			// With null or empty post data no request is sent, and the callback gets a failed
			// result instead.
			if(postData != null && postData.length() > 0)
			{
				// The whole saved payload travels as one url-encoded field named adobe_data.
				requestParams.add(new BasicNameValuePair("adobe_data", postData));
				request.setEntity(new UrlEncodedFormEntity(requestParams));
				
				HttpResponse response = httpClient.execute(request);
				// The body is read before the status is checked, so a non-200 reply's body can
				// become the failure message below.
				String responseString = EntityUtils.toString(response.getEntity());
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK)
				{
					// Only a 200 reply reaches token parsing; the numeric type picks which token
					// class parses the body.
					int tokenType = Token.getTokenType(responseString);

					//we got a auth token
					if(tokenType == 1)
					{
						AuthToken authToken = new AuthToken(responseString, System.currentTimeMillis());
						// On success the token's raw text is stored as the vendor id;
						// LoginCompleteTask later writes it as the login token.
						VendorIdLoginResult loginResult = new VendorIdLoginResult(authToken.getRawText(), responseCode, responseString, true);
						callback.onLoginResult(loginResult);
					}
					//we got a book result token
					else if(tokenType == 4)
					{
						PageResultToken pType = new PageResultToken(responseString);
						if(pType.getStatus().equalsIgnoreCase("success"))
							Log.verbose(TAG, "[sendPageLocationToServerWToken] Succeeded in posting page, server location is " + pType.getServerLocation());
						// A page result token also counts as a successful login result, carrying
						// its raw text and the 200 code.
						VendorIdLoginResult loginResult = new VendorIdLoginResult(pType.getRawText(), responseCode, responseString, true);
						callback.onLoginResult(loginResult);
					} 
					else if(tokenType == 2)
					{
						SyncErrorToken token = new SyncErrorToken(responseString);
						Log.warn(TAG, "[sendPageLocationToServerWToken] TOKEN ERROR: " +token.getMessage());
						// A sync error token arrives with HTTP 200, but it is reported as a
						// failure with code -1 and the token's own message.
						VendorIdLoginResult loginResult = new VendorIdLoginResult(token.getRawText(), -1, token.getMessage(), false);
						callback.onLoginResult(loginResult);
					}
					else
					{
						Log.warn(TAG, "[sendPageLocationToServerWToken] UNRECOGNIZED TOKEN TYPE: " + tokenType);
						// Any other type number yields a failure whose message names the
						// unrecognised type.
						VendorIdLoginResult loginResult = new VendorIdLoginResult(null, -1, "UNRECOGNIZED TOKEN TYPE: " + tokenType, false);
						callback.onLoginResult(loginResult);
					}
				}
				else
				{
					// Non-200 replies fail with code -1, and the response body is kept as the
					// message.
					Log.error(TAG, "Failed Cloud Authentication with code: " + responseCode);
					VendorIdLoginResult loginResult = new VendorIdLoginResult(null, -1, responseString, false);
					callback.onLoginResult(loginResult);
				}
			}
			else
			{
				Log.debug(TAG, "[doCloudChainedAuthentication] Oops! Our login header data appears to be null!!");
				LoginResult result = new VendorIdLoginResult(null, -1, "Our saved postData appears to be empty!!", false);
				callback.onLoginResult(result);
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException comes from building the form entity and
			// ClientProtocolException from execute; both extend IOException, so they must precede
			// that catch.
			Log.errorWithException(TAG, "[sendPageLocationToServerWToken] Error encountered while sending book position update", e);
			LoginResult result = new VendorIdLoginResult(null, -1, e.getMessage(), false);
			callback.onLoginResult(result);
		} catch (ClientProtocolException e) {
			Log.errorWithException(TAG, "[sendPageLocationToServerWToken] Error encountered while sending book position update", e);
			LoginResult result = new VendorIdLoginResult(null, -1, e.getMessage(), false);
			callback.onLoginResult(result);
		} catch (IOException e) {
			Log.errorWithException(TAG, "[sendPageLocationToServerWToken] Error encountered while sending book position update", e);
			LoginResult result = new VendorIdLoginResult(null, -1, e.getMessage(), false);
			callback.onLoginResult(result);
		}
	}

}
