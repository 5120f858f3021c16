/*
 * Static utilities for WebView setup and downloads. setupWebView finds the WebView in the
 * activity, turns on JavaScript, plugins, zoom and form saving, appends the device type and a
 * caller's user agent, and enables DOM storage through reflection. Three getExtension methods map
 * the Content-Disposition or Content-Type header to .pdf, .epub or .ascm, working from an open
 * connection, from a URL they connect to, or from a header array. downloadFile copies a
 * connection's body to a path and deletes the file on failure.
 */
package com.talviria.reader.helper;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talviria.reader.App;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 *
 * WebHelper.java
 * WebView related utility methods
 *
 */
public class WebHelper {

	private static final String TAG = "WebViewHelper";

	private static final int HTTP_OK = 200;

	/**
	 * Holds the WebView from the last setupWebView call and is shared by every caller of this
	 * class.
	 */
	private static WebView webView = null;

	/**
	 *
	 * Method that sets-up WebView with default settings.
	 *
	 */
	@SuppressWarnings("deprecation")
	public static WebView setupWebView( String logTag, Activity activity, int webViewId, String userAgent){
		Log.debug( logTag, "_Setup_WebView");

		try {

			// The cast and the settings calls sit inside the try, so a missing view or a view of
			// the wrong type makes the method print the trace and return null.
			webView = (WebView)activity.findViewById(webViewId);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginsEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setSavePassword(false);

			webView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );

			webView.requestFocus();

			//Appends the device type and the given user agent
			appendUserAgent(webView, App.getDeviceTypeName());
			// Each call appends after the current string, so the result is the default agent, a
			// space, the device type, a space, then userAgent.
			appendUserAgent(webView, userAgent);

			enableDomStorage(webView.getSettings());

			return webView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends a space and the appendix to the WebView's current user agent and returns the new
	 * string, or an empty string if reading or setting it fails. A null appendix is appended as
	 * the text "null".
	 */
	public static String appendUserAgent(WebView webView, String userAgentAppendix ) {
		String userAgentString;
		try {
			userAgentString = webView.getSettings().getUserAgentString() + " " + userAgentAppendix;

			webView.getSettings().setUserAgentString( userAgentString);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Logging failures are caught separately so they cannot change the returned value.
		try {
			Log.debug(TAG,"_Append_To_UserAgentString result= '" + userAgentString + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userAgentString;
	}

	public static void enableDomStorage( WebSettings s){
		try {

			// The setter is looked up by name at run time, so on a settings class that lacks it
			// the call is skipped and only logged.
			Class<?>[] parameterTypes = new Class[] {Boolean.TYPE};
			Class<?> settingsClass = s.getClass();
			Method domStorageMethod =
					settingsClass.getMethod("setDomStorageEnabled", parameterTypes);
			domStorageMethod.invoke(s, true);

		} catch ( NoSuchMethodException e ) {
			Log.verbose(TAG, "Dom storage not available.");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the open connection's headers, where an attachment Content-Disposition takes priority
	 * over Content-Type. Returns null when neither header maps to a known type, or on any
	 * exception.
	 */
	public static String getExtensionFromConnection( URLConnection conn ){
		try {
			Map<String, List<String>> headers = conn.getHeaderFields();
			Log.error( TAG, "[getExtensionFromUrl] HEADERS: " + (null == headers ? "NULL" : headers.size()));

			String contentDispKey = null;
			String mimeKey = null;

			// Header names are compared ignoring case; the status line has a null key, which the
			// null check skips.
			for( String key : headers.keySet() ){
				Log.error( TAG, "[getExtensionFromUrl] KEY: " + key );
				if( null != key ){
					if( key.equalsIgnoreCase("content-disposition") ){
						contentDispKey = key;
					}

					if( key.equalsIgnoreCase("content-type") ){
						mimeKey = key;
					}
				}
			}

			// If a header appears under several key spellings, only the last one seen is used.
			if( null != contentDispKey && contentDispKey.length() > 0 ){

				List<String> values = headers.get(contentDispKey);
				for( String value : values ){
					Log.error( TAG, "[getExtensionFromUrl] CONTENT DISP VALUE: " + value );

					if( value.toLowerCase().contains("attachment") ){
						// The extension is the text after the last dot, matched by containment, so
						// attachment; filename="book.epub" gives a last part epub" which contains
						// "epub".
						String[] parts = value.split("\\.");
						if( parts.length > 0 ){
							String extension = parts[parts.length-1].toLowerCase();
							if( extension.contains("pdf") ){
								return ".pdf";
							}else if( extension.contains("epub") ){
								return ".epub";
							}else if( extension.contains("ascm") ){
								return ".ascm";
							}
						}
					}
				}
			}

			if( null != mimeKey && mimeKey.length() > 0 ){
				List<String> values = headers.get(mimeKey);
				for( String value : values ){
					Log.error( TAG, "[getExtensionFromUrl] MIME VALUE: " + value );

					// MIME values must match exactly, ignoring case, so a value with parameters
					// such as "application/pdf; charset=x" matches nothing.
					if( value.equalsIgnoreCase("application/pdf") ){
						return ".pdf";
					}else if( value.equalsIgnoreCase("application/epub+zip") ){
						return ".epub";
					}else if( value.equalsIgnoreCase("application/vnd.adobe.adept+xml")){
						return ".ascm";
					}
				}
			}
		}catch( Exception ex ){
			Log.errorWithException( TAG, "[getExtensionFromUrl] Problem accessing url connection to get file type", ex );
		}
		return null;
	}

	/**
	 * Opens and connects a new connection to the URL and applies the same header rules, except
	 * that the Content-Type check maps only pdf and epub.
	 */
	public static String getExtensionFromUrl( String urlString ){

		Log.error(TAG, "[getExtensionFromUrl] pulling headers from " + Uri.parse(urlString));
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.connect();

			Map<String, List<String>> headers = conn.getHeaderFields();
			Log.error( TAG, "[getExtensionFromUrl] HEADERS: " + (null == headers ? "NULL" : headers.size()));

			String contentDispKey = null;
			String mimeKey = null;

			for( String key : headers.keySet() ){
				Log.error( TAG, "[getExtensionFromUrl] KEY: " + key );
				if( null != key ){
					if( key.equalsIgnoreCase("content-disposition") ){
						contentDispKey = key;
					}

					if( key.equalsIgnoreCase("content-type") ){
						mimeKey = key;
					}
				}
			}

			if( null != contentDispKey && contentDispKey.length() > 0 ){

				List<String> values = headers.get(contentDispKey);
				for( String value : values ){
					Log.error( TAG, "[getExtensionFromUrl] CONTENT DISP VALUE: " + value );

					if( value.toLowerCase().contains("attachment") ){
						String[] parts = value.split("\\.");
						if( parts.length > 0 ){
							String extension = parts[parts.length-1].toLowerCase();
							if( extension.contains("pdf") ){
								return ".pdf";
							}else if( extension.contains("epub") ){
								return ".epub";
							}else if( extension.contains("ascm") ){
								return ".ascm";
							}
						}
					}
				}
			}

			if( null != mimeKey && mimeKey.length() > 0 ){
				List<String> values = headers.get(mimeKey);
				for( String value : values ){
					Log.error( TAG, "[getExtensionFromUrl] MIME VALUE: " + value );

					if( value.equalsIgnoreCase("application/pdf") ){
						return ".pdf";
					}else if( value.equalsIgnoreCase("application/epub+zip") ){
						return ".epub";
					}
				}
			}
		}catch( Exception ex ){
			Log.errorWithException( TAG, "[getExtensionFromUrl] Problem accessing url " + urlString, ex );
		}
		return null;
	}

	/**
	 * Works on a header array in which, for each of the two headers, the last occurrence wins. The
	 * order and mappings match getExtensionFromConnection.
	 */
	public static String getExtensionFromHeaders( Header[] headers ){

		String contentDispValue = null;
		String mimeValue = null;
		for( Header header : headers ){

			if( header.getName().equalsIgnoreCase("content-disposition") ){
				contentDispValue = header.getValue();
			}else if( header.getName().equalsIgnoreCase("content-type") ){
				mimeValue = header.getValue();
			}
		}


		if( null != contentDispValue && contentDispValue.toLowerCase().contains("attachment") ){
			String[] parts = contentDispValue.split("\\.");
			if( parts.length > 0 ){
				String extension = parts[parts.length-1].toLowerCase();
				if( extension.contains("pdf") ){
					return ".pdf";
				}else if( extension.contains("epub") ){
					return ".epub";
				}else if( extension.contains("ascm") ){
					return ".ascm";
				}
			}
		}


		if( null != mimeValue && mimeValue.length() > 0 ){
			Log.error( TAG, "[getExtensionFromUrl] MIME VALUE: " + mimeValue );

			if( mimeValue.equalsIgnoreCase("application/pdf") ){
				return ".pdf";
			}else if( mimeValue.equalsIgnoreCase("application/epub+zip") ){
				return ".epub";
			}else if( mimeValue.equalsIgnoreCase("application/vnd.adobe.adept+xml") ){
				return ".ascm";
			}
		}


		return null;
	}

	/**
	 * Streams the connection body into filePath in chunks of up to 10240 bytes and returns true
	 * only when at least one byte was written. On any exception the partial file is deleted and
	 * false is returned.
	 */
	public static boolean downloadFile( URLConnection connection, String filePath ){
		BufferedInputStream inStream = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {

			is = connection.getInputStream();
			inStream = new BufferedInputStream(is);
			fos = new FileOutputStream( filePath );
			int total = 0;
			byte[] buffer = new byte[10240];
			while ( true ) {
				int numread = inStream.read( buffer);
				// A read of -1 marks the end of the stream, and the loop stops there.
				if (numread <= 0) {

					break;
				}
				total += numread;
				fos.write(buffer, 0, numread);
			}
			// an empty download is treated as an error
			if (total < 1){
				throw new Exception("File size too small to be real.");
			}

			return true;
		}catch ( Exception ex ){
			Log.errorWithException(TAG, "downloadFile Problem downloading a file ", ex);
			// Removes whatever was written so that no partial file is left at filePath.
			new File(filePath).delete();
		} finally {
			try {
				inStream.close();
				is.close();
				fos.close();
			} catch (Exception ex){
				Log.errorWithException(TAG, "downloadFile Problem closing streams", ex);
			}
		}
		return false;
	}
}
