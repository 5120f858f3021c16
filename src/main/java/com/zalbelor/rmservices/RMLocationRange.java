/*
 * Wraps a native range between two locations, either built from start and end locations or adopted
 * from an existing pointer. Both constructors register the range with the document host, and the
 * host is kept so that locations read back are registered with it too.
 */
package com.zalbelor.rmservices;

public class RMLocationRange extends RMShadow
{
    private RMDocumentHost host;
	
	public RMLocationRange(RMLocation start, RMLocation end, RMDocumentHost host)
	{
		super(_createRMLocationRange(start.getHandle(), end.getHandle()));
        this.host = host;
		this.host.registerRange(this);
	}
	
	private RMLocationRange(long ptr, RMDocumentHost host)
	{
		super(ptr);
        this.host = host;
		this.host.registerRange(this);
	}
	
	public static RMLocationRange fromPointer(long ptr, RMDocumentHost host)
	{
		// Zero yields null and no registration.
		return (ptr == 0) ? null : new RMLocationRange(ptr, host);
	}

    public boolean contains(RMLocation location)
    {
		return _contains(getHandle(), location.getHandle());
	}

    public void setStart(RMLocation start)
    {
		// Only the location's handle is passed; the range keeps no Java reference to it.
		_setStart(getHandle(), start.getHandle());
	}

    public RMLocation getStart()
    {
		// Each call wraps the returned pointer in a new RMLocation registered with host, or gives
		// null for zero, so repeated calls create new wrappers.
		return RMLocation.fromPointer(_getStart(getHandle()), host);
	}

    public void setEnd(RMLocation end)
    {
		_setEnd(getHandle(), end.getHandle());
	}

    public RMLocation getEnd()
    {
		return RMLocation.fromPointer(_getEnd(getHandle()), host);
	}
	
	/*** INTERNAL METHODS ***/
	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}
	

	private static native long _createRMLocationRange(long startShadowPointer, long endShadowPointer);
	private static native boolean _contains(long rmLocationRangeShadowPointer, long locationShadowPointer);
	private static native void _setStart(long rmLocationRangeShadowPointer, long locationShadowPointer);
	private static native long _getStart(long rmLocationRangeShadowPointer);
	private static native void _setEnd(long rmLocationRangeShadowPointer, long locationShadowPointer);
	private static native long _getEnd(long rmLocationRangeShadowPointer);
	private static native void _disposeShadow(long rmLocationRangeShadowPointer);
}
