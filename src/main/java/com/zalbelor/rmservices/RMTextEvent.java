package com.zalbelor.rmservices;

/**
 * Event that contains text input.
 */
public class RMTextEvent extends RMEvent {

    String tag = "BFR.RMTextEvent";

    public RMTextEvent(String keyString) {
      // The native event is created before the superclass constructor stores its handle.
      super(create(keyString));
    }

    /**
     * Creates a native instance of RMTextEvent and returns the handle
     * @return the nativeHandle
     */
    private static native long create(String keyString);
  }
