/*
 * Fires the native timer for the held RMServices handle, which setTimerTimeout schedules.
 */
package com.zalbelor.rmservices;

class TimerFireRunnable implements Runnable{

    final RMServices services;

    TimerFireRunnable(RMServices services){
      this.services = services;
    }

    public void run(){
      RMServices._fireTimer(services.getHandle());
    }
  }
