/*
 * A checked exception that carries no message or cause.
 */
package com.talviria.reader.helper;

public class RMSDKLowResourceException extends Exception
{
  private static final long SERIAL_VERSION_UID = 1121753265694316244L;

  public RMSDKLowResourceException()
  {
    super();
  }
}
