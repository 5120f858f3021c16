/*
 * Base for input events backed by a native event object. A subclass creates the native event and
 * passes its handle up, and RMDocumentHost.handleEvent hands that handle to the renderer.
 * isRejected reads the native result, and disposeShadow frees the native object.
 */
package com.zalbelor.rmservices;

public abstract class RMEvent extends RMShadow
{
  private static String logTag = "BFR.RMEvent";

  protected RMEvent(long handle)
  {
    super(handle);
  }

  public enum ModifierFlags implements EnumFlags.EnumValue
  {
    LEFT(0x00001),
    RIGHT(0x00002),
    MIDDLE(0x00004),
    SHIFT(0x00100),
    CTRL(0x00200),
    ALT(0x00400);

    private final int flag;

    private ModifierFlags(int flag)
    {
      this.flag = flag;
    }

    public final Integer getFlag()
    {
      return this.flag;
    }

    @Override
    public Object getValue()
    {
      return this.getFlag();
    }
  }

  public final boolean isRejected()
  {
    return RMEvent._rejected(getHandle());
  }

  @Override
  protected final void disposeShadow()
  {
    logInfo(logTag, "Disposing RMEvent at " + getHandle());
    RMEvent._disposeShadow(getHandle());
  }

  private static native boolean _rejected(long instance);

  private static native void _disposeShadow(long instance);
}
