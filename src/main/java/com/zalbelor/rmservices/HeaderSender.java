/*
 * Passes each key and value in the stream's property map to native code, empties the map, then
 * calls propertiesSent.
 */
package com.zalbelor.rmservices;

import android.util.Log;

import java.util.Map;

class HeaderSender implements Runnable{

    final AndroidNetworkStream stream;

    HeaderSender(AndroidNetworkStream stream){
      this.stream = stream;
    }
    
    public void run(){
      Log.d("BFR.AndroidNetworkStream", "sending headers");

      // ConnectionThread fills this map with response headers, first value only.
      for(Map.Entry<String, String> entry : stream.requestProperties.entrySet()){
        AndroidNetworkStream.sendProperty(stream.getHandle(), entry.getKey(), entry.getValue());
      }

      stream.requestProperties.clear();

      AndroidNetworkStream.propertiesSent(stream.getHandle());
    }
  }
