/*
 * Wraps a native license and reads its identifiers, URLs, licensee and flavor as strings through
 * its handle. Permissions and usage counts are queried per integer kind, which the Java side
 * passes through unchanged. getPermissions first refreshes the native permission cache for the
 * kind, then reads the count and each entry in order.
 */
package com.zalbelor.rmservices;

import com.zalbelor.rmservices.helper.Log;

public class RMLicense extends RMShadow
{
	/**
	 * Kind codes 1 to 4; only native code interprets them, since every kind-taking method here
	 * forwards the value as is.
	 */
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;

	private static final String logTag = "RMLicense";

	private RMLicense(long rmLicenseShadowPointer)
	{
		super(rmLicenseShadowPointer);
	}

    /**
     * Zero maps to null, so callers get no wrapper for a missing license; any other pointer gets a
     * new wrapper.
     */
    public static RMLicense setHandle(long rmLicenseShadowPointer)
	{
		if (rmLicenseShadowPointer == 0)
		{
			return null;
		}
		else
		{
			return new RMLicense(rmLicenseShadowPointer);
		}
	}

    public String getUserID()
    {
		return _getUserID(getHandle());
	}
	
    public String getResourceID()
    {
		return _getResourceID(getHandle());
	}
	
    public String getVoucherID()
    {
		return _getVoucherID(getHandle());
	}

    public String getLicenseURL()
    {
		return _getLicenseURL(getHandle());
	}

    public String getOperatorURL()
    {
		return _getOperatorURL(getHandle());
	}

    public String getFulfillmentID()
    {
		return _getFulfillmentID(getHandle());
	}

    public String getDistributorID()
    {
		return _getDistributorID(getHandle());
	}
	
    public String getLicensee()
    {
		return _getLicensee(getHandle());
	}
	
    public RMPermission[] getPermissions(int kind)
    {
		// Refresh the native permission cache for this kind before reading it.
		RMLicense._updatePermissionCache(getHandle(),kind);

		// The count must be read after the cache update so that the array size matches the entries
		// fetched below; zero gives an empty array.
		int numberOfPermissions = _getNumberOfPermissions(getHandle(),kind);
		RMPermission[] permissions = new RMPermission[numberOfPermissions];

		for (int index = 0; index<permissions.length; index++)
		{
			long pmpointer = _getPermissionAt(getHandle(),kind,index);
			Log.debug(logTag, "Filling in a permission of " + pmpointer);
			// RMPermission.setHandle returns null for a zero pointer, so an entry in the array can
			// be null.
			permissions[index] = RMPermission.setHandle(pmpointer);
		}
		return permissions;
	}
	
    public int getCurrentCount(int kind)
    {
		return _getCurrentCount(getHandle(),kind);
	}
	
	public void consume(int kind, int count)
	{
		// Forwards kind and count to native code as given.
		_consume(getHandle(),kind,count);
	}
	
    public String getFlavor()
    {
		return _getFlavor(getHandle());
	}
	
	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}

	private static native String _getUserID(long ptr);
	private static native String _getResourceID(long offset);
	private static native String _getVoucherID(long sl);
	private static native String _getLicenseURL(long pointer);
	public static native String _getOperatorURL(long pointer);
	private static native String _getFulfillmentID(long offset);
	private static native String _getDistributorID(long ptr);
	private static native String _getLicensee(long ptr);
	private static native String _getFlavor(long pointer);
	private static native int _getNumberOfPermissions(long ptr, int kind);
	private static native long _getPermissionAt(long ptr, int kind, int index);
	private static native int _getCurrentCount(long ptr, int kind);
	private static native void _consume(long ptr, int kind, int count);
	private static native void _disposeShadow(long pointer);
	private static native void _updatePermissionCache(long ptr, int kind);

}
