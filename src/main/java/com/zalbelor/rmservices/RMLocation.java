/*
 * Wraps a native document location and reads its page position, CFI string and bookmark through
 * the handle. Each wrapper registers itself with the RMDocumentHost given at creation, and a zero
 * pointer yields null instead of a wrapper.
 */
package com.zalbelor.rmservices;

import com.zalbelor.rmservices.helper.Log;

public class RMLocation extends RMShadow
{
	String logTag = "BFR.RMLocation";

	private RMLocation(long rmLocationCPtr, RMDocumentHost rmdocument)
	{
		super(rmLocationCPtr);
		// Registration happens inside the constructor, so every wrapper that fromPointer creates
		// is known to the host.
		rmdocument.registerLocation( this );
	}

	public static RMLocation fromPointer(long rmLocationCPtr, RMDocumentHost rmdocument)
	{
		// Zero returns null without touching the host.
		return (rmLocationCPtr == 0) ? null : new RMLocation(rmLocationCPtr, rmdocument);
	}

	public double getPagePosition()
	{
		return _getPagePosition( this.getHandle() );
	}

	public String getCfi()
	{
		Log.debug(logTag, "getCfi" );
		String _result = null;
		// Any exception from the native call is printed and swallowed, so the result is null in
		// that case.
		try
		{
			long _lShadowPointer = this.getHandle();
			Log.debug(logTag, "getCfi _ShadowPointer= " + _lShadowPointer);

			_result = _getCfi(_lShadowPointer);
			Log.debug(logTag, "getCfi _result       = " + _result );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		return _result;
	}

	public String getBookmark()
	{
		Log.debug(logTag, "getBookmark" );
		String _result = null;
		// Same handling as getCfi: a failure gives null.
		try
		{
			long _lShadowPointer = this.getHandle();
			Log.debug(logTag, "getBookmark _ShadowPointer= " + _lShadowPointer);

			_result = _getBookMark(_lShadowPointer);
			Log.debug(logTag, "getBookmark _result       = " + _result );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		return _result;
	}

    public int compareTo(RMLocation otherLocation)
    {
		// The result comes straight from native code for the two handles.
		return _compareTo(getHandle(), otherLocation.getHandle());
	}
	
	/*** INTERNAL METHODS ***/
	@Override
	protected void disposeShadow()
	{
		logInfo(logTag, "Disposing RMLocaton at " + getHandle());
		_disposeShadow(getHandle());
	}
	
	private static native void _disposeShadow(long shadowPointer);
	private static native int _compareTo(long shadowPointer, long shadowPointer2);
	private static native double _getPagePosition( long ptr );
	private static native String _getCfi( long ptr );
	private static native String _getBookMark( long ptr );
}
