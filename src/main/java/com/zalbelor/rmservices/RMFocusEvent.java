/*
 * Focus-in or focus-out event, created natively from the ordinal of EventType (IN 0, OUT 1).
 */
package com.zalbelor.rmservices;

public class RMFocusEvent extends RMEvent
{
  String logTag = "BFR.RMFocusEvent";

  public enum EventType
  {
    IN,
    OUT,
  }

  public RMFocusEvent(EventType type)
  {
    super(RMFocusEvent.create(type.ordinal()));
  }

  private static native long create(int type);
}
