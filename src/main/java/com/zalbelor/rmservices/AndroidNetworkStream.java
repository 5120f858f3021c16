/*
 * Connects a native HTTP-style request to Java. The constructor parses the URL and keeps the
 * method, setRequestProperty and setPostData collect request inputs, and doRequest creates a
 * Handler on the calling thread and then starts the worker thread. retrieveContent reads tempFile,
 * which must be set beforehand, passes its bytes to native code through sendBytes in 1024-byte
 * chunks ending with an eof-flagged call, and then deletes the file.
 */
package com.zalbelor.rmservices;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class AndroidNetworkStream extends RMShadow {
	private static final String LOG_TAG = "BFR.AndroidNetworkStream";
	URL url;
	String method;
	HashMap<String, String> requestProperties = new HashMap<String, String>();
	/**
	 * Each instance has one worker thread, so doRequest can start it only once; a second call
	 * throws IllegalThreadStateException.
	 */
	private Thread worker = new ConnectionThread(this);
	Runnable retrieveTask = new HeaderSender(this);
	Runnable postTask = new ErrorReporter(this);
	Handler handler;
	byte[] postData;
	ByteArrayBuffer buffer;
	File tempFile;
	
	public AndroidNetworkStream(long handle, String method, String strURL) {
		super(handle);
		this.method = method;
		tempFile = null;

		try {
			System.setProperty("http.keepAlive", "false");
			url = new URL(strURL);
		} catch (MalformedURLException e) {
			// On a malformed URL the error is passed to native code and url stays null; the URL
			// text follows the code with no separator.
			reportError(this.getHandle(), "E_MALFORMED_URL" + strURL); 
		}
	}
	
	void doRequest()
	{
		Log.d(LOG_TAG, "doRequest");
		// The Handler binds to the calling thread's Looper, so doRequest must run on a thread that
		// has one.
		handler = new Handler();
		worker.start();
	}

	void setPostData(byte[] postData)
	{
		this.postData = postData;
	}

	public void setRequestProperty(String name, String value)
	{
		requestProperties.put(name, value);
	}
	
	private String decodeUtf8(byte[] value) {
		String val;
		try {
			val = new String(value,"utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "[byteData2UTF] failed to encode correctly");
			val = "";
			e.printStackTrace();
		}
		return val;
	}

	void retrieveContent() {
		Log.d(LOG_TAG, "retrieveContent");
		BufferedInputStream bis = null;
		
		int chunk_size = 1024;
		int count = 0;
		byte[] chunks = new byte[chunk_size];
		
		try {
			bis = new BufferedInputStream(new FileInputStream(tempFile));

			int curbyte;
			
			// Bytes are copied one at a time into the 1024-byte array, which is sent with eof
			// false each time it fills; e.g. a 2500-byte file sends 1024 bytes, 1024 bytes, then
			// 452 bytes with eof true.
			while ((curbyte = bis.read()) != -1) {
				chunks[count++] = (byte) curbyte;
				if(count == chunk_size)
				{
					this.sendBytes(this.getHandle(), chunks, false);
					count = 0;
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "FileNotFoundException Error when preparing bytes to send", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException Error when preparing bytes to send", e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException Error when closing content file", e);
				}
			}
		}

		// The last send always carries eof true, even with zero bytes, as when the file size is an
		// exact multiple of 1024 or the file could not be opened.
		byte[] remaining = new byte[count];
		for(int i = 0; i < remaining.length;i++)
		{
			remaining[i] = chunks[i];
		}
		
		this.sendBytes(this.getHandle(), remaining, true);
		tempFile.delete();
		tempFile = null;
	}

    static native void propertiesSent(long token);
    static native void sendProperty(long token, String header, String value);
    private static native void sendBytes(long token, byte[] bytes, boolean eof);
	static native void reportError(long connectionToken, String reason);

	@Override
	public void disposeShadow() {
		if(tempFile != null)
			tempFile.delete();
		_disposeShadow(this.getHandle());
		this.clearHandle();
	}

	private static native void _disposeShadow(long token);
}
