package com.zalbelor.rmservices;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Initiates a URL connection request and obtains request data from the specified URL. This data is
 * then cached into a temporary file that is then used to by the <code>AndroidNetworkStream</code>
 * object to interface to its method calls.
 */
class ConnectionThread extends Thread {

    final AndroidNetworkStream stream;

    ConnectionThread(AndroidNetworkStream stream){
      super();
      this.stream = stream;
    }
    
    /**
     * Initiates the URL connection. Connection data is cached into a temporary file. If an error
     * occurs while processing the connection, an error report is posted unless the URL is a
     * fulfillment notification.
     */
    public void run(){
      URLConnection connection = null;

      try{
        connection = stream.url.openConnection();
        
        try{
          ((HttpURLConnection) connection).setRequestMethod(stream.method);
        }catch(ClassCastException castError){
          Log.e("BFR.AndroidNetworkStream", "Error casting connection to an HttpURLConnection",castError);
        }

        for(Map.Entry<String, String> entry : stream.requestProperties.entrySet()){
          connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        // The map is cleared after sending so it can be reused below to hold the response headers.
        stream.requestProperties.clear();
        
        if (stream.postData != null && stream.postData.length > 0) {
          connection.setDoOutput(true);
          OutputStream output = connection.getOutputStream();
          output.write(stream.postData);
          output.flush();
        }
        
        Map<String, List<String>> headers = connection.getHeaderFields();
        
        // the response headers are kept in the same map, first value per header
        if (headers != null) {
        	String key, value;
        	for (Map.Entry<String,List<String>> entry : headers.entrySet()) {
        		// The HTTP status line appears under a null key and is skipped.
        		if (entry != null && entry.getKey() != null) {
	        		key = entry.getKey();
	        		value = entry.getValue().isEmpty() ?
	        				null : entry.getValue().get(0);
				
	        		stream.requestProperties.put(key, value);
        		}
        	}
        }
        
        InputStream is = connection.getInputStream();

        // read all of bytes from the input stream and cache them to a temporary file

        BufferedInputStream inStream = new BufferedInputStream(is);

        // Requires RMServices to have been constructed, since getContext() is otherwise null.
        stream.tempFile = File.createTempFile("IncomingStream", "dat", RMServices.getContext().getCacheDir());
        Log.i("BFR.AndroidNetworkStream", "Cache file is " + stream.tempFile);

        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(stream.tempFile));

        int b = inStream.read();

        while(b != -1){
          outStream.write((byte)b);
          b = inStream.read();
        }

        // The output is closed only on success; on an IOException the file stream stays open.
        outStream.close();

        // The retrieval task runs on the stream's handler thread only after the whole body is
        // cached to disk.
        stream.handler.post(stream.retrieveTask);
      }catch(IOException ex){
        String errorURL = "";
        if (connection != null) {
        	errorURL = connection.getURL().toString();
        }
        Log.e("BFR.AndroidNetworkStream", "IOException in request thread " + ex.toString() + " for url: " + errorURL, ex);      
        // Fulfillment notification URLs fail silently, with no error task posted.
        if(!errorURL.contains("FulfillmentNotification")){
          stream.handler.post(stream.postTask);
        }
      }

    }
  }
