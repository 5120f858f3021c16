/*
 * Reports workflow error 512 with E_URL_IOERROR to the held fulfiller when run.
 */
package com.zalbelor.rmservices;

class WorkflowErrorRunnable implements Runnable{

    final RMFulfiller fulfiller;

    WorkflowErrorRunnable(RMFulfiller fulfiller){
      this.fulfiller = fulfiller;
    }

    public void run(){
      fulfiller.reportWorkflowError(512, "E_URL_IOERROR");
    }
  }
