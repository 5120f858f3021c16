package com.talviria.reader.utils;

import android.content.Context;
import android.net.Uri;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.data.Library;
import com.talviria.reader.helper.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;

/**
 * creates http post
 * 
 *
 */
public class WebUtils {

	/**
	 * Tag for logging messages.
	 */
	private static final String TAG = "WebUtils";
	private static final String AUTHOR_PARAM = "author";
	private static final String TITLE_PARAM = "title";
	private static final String PUBLISHER_PARAM = "publisher";
	private static final String IDENTIFIER_PARAM = "identifier";
	private static final String FULFILL_PARAM = "fulfill";

	/**
	 * Converts a name-value pairs to URL encoded data and outputs this data to
	 * the HTTP connection output.
	 * 
	 */
	public static HttpURLConnection writeFormBody(HttpURLConnection connection,
			List<NameValuePair> formdata) {

		try {
			StringBuilder formBodyBuilder = new StringBuilder();

			// create string of form data
			for (NameValuePair singleNameValuePair : formdata) {
				// Pairs are joined with "&" only between entries, so one pair gives "a=1" and two
				// give "a=1&b=2".
				if (formBodyBuilder.length() > 0) {
					formBodyBuilder.append("&");
				}
				formBodyBuilder.append(URLEncoder.encode(
						singleNameValuePair.getName(), "UTF-8"));
				formBodyBuilder.append("=");
				formBodyBuilder.append(URLEncoder.encode(
						singleNameValuePair.getValue(), "UTF-8"));
			}

			// write the body to the connection if it is not empty
			if (formBodyBuilder != null && formBodyBuilder.length() > 0) {
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(formBodyBuilder.toString());
				writer.flush();
				writer.close();
				os.close();
			}

		} catch (Throwable t) {
			// Checked exceptions such as UnsupportedEncodingException or IOException propagate
			// unchanged even though this method declares none.
			throw sneakyThrow(t);
		}
		return connection;
	}
	
	
	
	public static boolean handleSearchUri(String url, Context context,
			Library.OnBookSearchResultListener resultListener) {
		boolean handled = false;
		// Only URLs containing that string resource followed by "?" are handled. Any query
		// parameter that is absent is passed on as null.
		if (url.contains(context.getString(R.string.is) + "?")) {

			Uri uri = Uri.parse(url);

			String authors = uri.getQueryParameter(AUTHOR_PARAM);
			String isbn = uri.getQueryParameter(IDENTIFIER_PARAM);
			String publisher = uri.getQueryParameter(PUBLISHER_PARAM);
			String title = uri.getQueryParameter(TITLE_PARAM);
			String fulfill = uri.getQueryParameter(FULFILL_PARAM);
			handled = true;
			App.getLibrary().searchBooks(authors, isbn, publisher, title,
					fulfill, resultListener);
		}
		return handled;
	}

	/**
	 * Performs an HTTP post using the parameters. Attempts to return the
	 * content of the page performing the actions.
	 * 
	 */
	public static HttpPostResponse doHttpPost(String url,
			List<NameValuePair> formdata, int timeout) throws IOException {

		HttpPostResponse httpPostResponse = null;
		URL fetchingURL;
		try {
			fetchingURL = new URL(url);

			HttpURLConnection connection = null;

			// open an https connection for https urls
			if (fetchingURL.getProtocol().equalsIgnoreCase("https")) {
				connection = (HttpsURLConnection) fetchingURL
						.openConnection();
			} else {

				connection = (HttpURLConnection) fetchingURL.openConnection();
			}

			// The same timeout, in milliseconds, bounds both connecting and each read.
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Add form stuff to post
			writeFormBody(connection, formdata);

			// add to the response to keep track of status code and message.
			httpPostResponse = new HttpPostResponse();
			httpPostResponse.statusCode = connection.getResponseCode();
			// This field holds the HTTP status message, for example "OK", not the page content.
			httpPostResponse.responseBody = connection.getResponseMessage();

			// read all of the output.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			StringBuilder outputBuilder = new StringBuilder();

			// read each line of output
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped, so the stored text is every line joined together.
				outputBuilder.append(line);
			}

			// store the output in the message field.
			httpPostResponse.errorMessage = outputBuilder.toString();

			// disconnect and we are finished.
			connection.disconnect();

		} catch (MalformedURLException e) {
			Log.error(TAG, "[doHttpPost] trouble reading the url, e");
			throw e;
		} catch (IOException e) {
			Log.error(TAG, "[doHttpPost] trouble reading the url, e");
			throw e;
		}
		return httpPostResponse;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
