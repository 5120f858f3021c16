/*
 * Reports E_URL_IOERROR for the held stream's native handle through
 * AndroidNetworkStream.reportError when run.
 */
package com.zalbelor.rmservices;

class ErrorReporter implements Runnable{

    final AndroidNetworkStream stream;

    ErrorReporter(AndroidNetworkStream stream){
      this.stream = stream;
    }

    public void run(){
      AndroidNetworkStream.reportError(stream.getHandle(), "E_URL_IOERROR");
    }
  }
