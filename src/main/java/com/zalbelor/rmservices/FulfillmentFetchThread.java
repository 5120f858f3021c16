/*
 * Downloads the fulfiller's URL on a separate thread into the fulfiller's shared buffer. It then
 * posts requestTask to the fulfiller's handler, or fileTask if an IOException occurs.
 */
package com.zalbelor.rmservices;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;

class FulfillmentFetchThread extends Thread{

    final RMFulfiller fulfiller;

    FulfillmentFetchThread(RMFulfiller fulfiller){
      super();
      this.fulfiller = fulfiller;
    }
    
    public void run(){
      try{
      URLConnection connection = fulfiller.url.openConnection();

      InputStream is = connection.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);
      // A new buffer replaces the old one on each run, and 50 is only its starting capacity.
      fulfiller.buffer = new ByteArrayBuffer(50);
      CharArrayBuffer cbuffer = new CharArrayBuffer(50);
      int b = bis.read();

      while(b != -1){
        fulfiller.buffer.append((byte)b);
        cbuffer.append((char)b);
        b = bis.read();
      }
      // Posted only after read returns -1, so the task sees the whole body.
      fulfiller.handler.post(fulfiller.requestTask);
      }catch(IOException ex){
        Log.e("RMFulfiller", "IOException in request thread " + ex.toString());
        fulfiller.handler.post(fulfiller.fileTask);
      }

    }
  }
