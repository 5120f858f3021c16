/*
 * Wraps native information about what lies under the mouse: highlight index and type, link URL,
 * cursor type and tooltip. Enum results are built by indexing the enums' values() arrays with ints
 * from native code.
 */
package com.zalbelor.rmservices;

public class RMMouseLocationInfo extends RMShadow
{
	String logTag = "BFR.RMMouseLocationInfo";

	/**
	 * Constant order must match the native numbering, since getCursorType picks a constant by
	 * index.
	 */
	public enum CursorType
	{
		NONE,
		AUTO,
		CROSSHAIR,
		DEFAULT,
		POINTER,
		MOVE,
		E_RESIZE,
		EW_RESIZE,
		NE_RESIZE,
		NESW_RESIZE,
		NW_RESIZE,
		NWSE_RESIZE,
		N_RESIZE,
		NS_RESIZE,
		SE_RESIZE,
		SW_RESIZE,
		S_RESIZE,
		W_RESIZE,
		COL_RESIZE,
		ROW_RESIZE,
		TEXT,
		VERTICAL_TEXT,
		WAIT,
		HELP,
		PROGRESS,
		CELL,
		COPY,
		ALIAS,
		NO_DROP,
		NOT_ALLOWED,
		ALL_SCROLL,
	}


	private RMMouseLocationInfo(long mouseInfoCPtr)
	{
		super(mouseInfoCPtr);
	}

	public static RMMouseLocationInfo setHandle(long mouseInfoCPtr)
	{
		// Wraps the pointer as given, zero included.
		return new RMMouseLocationInfo( mouseInfoCPtr );
	}

	public int getHighlightIndex()
	{
		return _getHighlightIndex( this.getHandle() );
	}

    public RMDocumentHost.HighlightType getHighlightType()
    {
		// An int outside HighlightType's range throws ArrayIndexOutOfBoundsException.
		return RMDocumentHost.HighlightType.values()[_getHighlightType(this.getHandle())];
	}

	public String getLinkURL()
	{
		return _getLinkURL( this.getHandle() );
	}

    public CursorType getCursorType()
    {
        // For example, native 4 selects POINTER, counting from NONE at 0.
        return CursorType.values()[_getPointerType(this.getHandle())];
	}

    public String getTooltip()
    {
		return _getTooltip( this.getHandle() );
	}

	/*** INTERNAL METHODS ***/
	@Override
	protected void disposeShadow()
	{
		logInfo(logTag, "Disposing RMMouseLocationInfo at " + getHandle());
		_disposeShadow(getHandle());
	}

	private static native void _disposeShadow(long shadowPointer);
	private static native int _getHighlightIndex(long shadowPointer);
	private static native int _getHighlightType(long shadowPointer);
	private static native String _getLinkURL(long shadowPointer);
	private static native int _getPointerType(long shadowPointer);
	private static native String _getTooltip(long shadowPointer);
}
