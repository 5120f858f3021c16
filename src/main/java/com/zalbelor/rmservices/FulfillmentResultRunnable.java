/*
 * Passes the buffered download bytes to the fulfiller. It calls fulfillForUser with
 * fulfillmentName when a name is set, and fulfill otherwise.
 */
package com.zalbelor.rmservices;

class FulfillmentResultRunnable implements Runnable{

    final RMFulfiller fulfiller;

    FulfillmentResultRunnable(RMFulfiller fulfiller){
      this.fulfiller = fulfiller;
    }

    public void run(){
      if(fulfiller.fulfillmentName == null){
        fulfiller.fulfill(fulfiller.buffer.toByteArray());
      }else{
        fulfiller.fulfillForUser(fulfiller.buffer.toByteArray(), fulfiller.fulfillmentName);
      }
    }
  }
