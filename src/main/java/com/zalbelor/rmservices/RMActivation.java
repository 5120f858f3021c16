/*
 * Read-only wrapper around a native activation record. Each getter passes the stored handle to a
 * native call, and because the constructor is private, setHandle is the only way to build one.
 */
package com.zalbelor.rmservices;

public class RMActivation extends RMShadow {
	private RMActivation(long handle) {
		super(handle);
	}

	public static RMActivation setHandle(long handle) {
		// A zero handle yields null rather than a wrapper, so callers must check the result.
		if(handle == 0)
			return null;
		
		return new RMActivation(handle);
	}
	
	public String getAuthority() {
		return _getAuthority(getHandle());
	}

	public String getDeviceID() {
		return _getDeviceID(getHandle());
	}

	public String getUserID() {
		return _getUserID(getHandle());
	}

	public String getUsername() {
		return _getUsername(getHandle());
	}

	@Override
	protected void disposeShadow() {
		_disposeShadow(getHandle());
	}

	private static native String _getAuthority(long handle);
	private static native String _getDeviceID(long handle);
	private static native String _getUserID(long handle);
	private static native String _getUsername(long handle);
	private static native void _disposeShadow(long handle);
}
