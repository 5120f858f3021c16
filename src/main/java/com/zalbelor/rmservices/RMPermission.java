/*
 * Wraps a native permission and reads its type, expiration, loan and device identifiers,
 * resolution, consumable flag and counts through the handle. setHandle returns null for a zero
 * pointer, and getExpiration turns a zero time into null.
 */
package com.zalbelor.rmservices;

import java.util.Date;

public class RMPermission extends RMShadow
{
	
	private RMPermission(long rmPermissionShadowPointer)
	{
		super(rmPermissionShadowPointer);
	}
	
	/**
	 * The private constructor leaves this as the only way to create a wrapper outside the class.
	 */
	public static RMPermission setHandle(long rmPermissionShadowPointer)
	{
		if (rmPermissionShadowPointer == 0 )
		{
			return null;
		}
		else
		{
			return new RMPermission(rmPermissionShadowPointer);
		}
	}
	
	public String getPermissionType()
	{
		return _getPermissionType(getHandle());
	}
	
	public Date getExpiration()
	{
		// Date takes the native value as milliseconds since the epoch, so 86400000 becomes one day
		// after the epoch; zero gives null instead of a Date.
		long value = _getExpiration(getHandle());
		return (value == 0) ? null : new Date(value);
	}
	
	public String getLoanID()
	{
		return _getLoanID(getHandle());
	}
	
	public String getDeviceID()
	{
		return _getDeviceID(getHandle());
	}
	
	public String getDeviceType()
	{
		return _getDeviceType(getHandle());
	}
	
	public double getMaxResolution()
	{
		return _getMaxResolution(getHandle());
	}
	
	public boolean isConsumable()
	{
		return _isConsumable(getHandle());
	}
	
	public int getInitialCount()
	{
		return _getInitialCount(getHandle());
	}

	public int getMaxCount()
	{
		return _getMaxCount(getHandle());
	}

	public double getIncrementInterval()
	{
		return _getIncrementInterval(getHandle());
	}
	
	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}

	private static native String _getPermissionType(long rmPermission);
	private static native long _getExpiration(long rmPermission);
	private static native String _getLoanID(long rmPermission);
	private static native String _getDeviceID(long rmPermission);
	private static native String _getDeviceType(long rmPermission);
	private static native double _getMaxResolution(long rmPermission);
	private static native boolean _isConsumable(long rmPermission);
	private static native int _getInitialCount(long rmPermission);
	private static native int _getMaxCount(long rmPermission);
	private static native double _getIncrementInterval(long rmPermission);
	private static native void _disposeShadow(long pointer);

}
