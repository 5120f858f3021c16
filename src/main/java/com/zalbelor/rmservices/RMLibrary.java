/*
 * Wraps a native content library. The constructor creates the native object and registers this
 * instance with it, and the record methods read and change its contents through the handle. The
 * public callback methods wrap each native record pointer with RMContentRecord.setHandle and
 * forward it, with this library, to the delegate. When the delegate is null, those callbacks only
 * log.
 */
package com.zalbelor.rmservices;

import android.net.Uri;

public class RMLibrary extends RMShadow
{
	private RMLibraryDelegateInterface delegate;
		
	public RMLibrary(RMLibraryDelegateInterface delegate)
	{
		super(_create());
		// Registration comes before the delegate field is assigned, and every callback checks that
		// field for null before forwarding.
		RMLibrary._setDelegate(getHandle(), this);
		
		this.delegate = delegate;
	}
	
    public void addURL(Uri url)
    {
		// The Uri is passed to native code in its string form.
		_addURL(getHandle(), url.toString());
	}
	
    public RMContentRecord[] getContentRecords()
    {
		// Refresh the native record cache before reading from it.
    	RMLibrary._updateContentRecordsCache(getHandle());
		
		// The count and the indices below come from the cache refreshed above; a count of zero
		// yields an empty array.
		int cRecords = _getNumberOfContentRecords(getHandle());
		
		RMContentRecord[] records = new RMContentRecord[cRecords];
		for (int c=0; c<cRecords; c++)
		{
			// Each index from 0 to cRecords-1 gets a wrapper around the pointer that native code
			// returns for it.
			records[c] = RMContentRecord.setHandle(RMLibrary._getContentRecordAt(getHandle(), c));
		}
		
		return records;
	}

    public void removeContentRecord(RMContentRecord record)
    {
    	RMLibrary._removeContentRecord(getHandle(), record.getHandle());
    }
	
	/*** Delegate Functions ***/
	
	public void libraryLoaded()
	{
		if (this.delegate != null)
		{
			this.delegate.libraryLoaded(this);
		}
	}

    public void contentRecordAdded(long pointer)
    {
		// The pointer is logged in hex, so 255 appears as ff.
		logInfo("RMLibrary", "contentRecordAdded: " + Long.toHexString(pointer));
		if (this.delegate != null)
		{
			RMContentRecord record = RMContentRecord.setHandle(pointer);
			this.delegate.contentRecordAdded(record, this);
		}
	}	

    public void contentRecordChanged(long pointer)
    {
		logInfo("RMLibrary", "contentRecordChanged: " + Long.toHexString(pointer));
		if (this.delegate != null)
		{
			RMContentRecord record = RMContentRecord.setHandle(pointer);
			this.delegate.contentRecordChanged(record, this);
		}
	}	

    public void contentRecordRemoved(long pointer)
    {
		logInfo("RMLibrary", "contentRecordRemoved: " + Long.toHexString(pointer));
		if (this.delegate != null)
		{
			RMContentRecord record = RMContentRecord.setHandle(pointer);
			this.delegate.contentRecordRemoved(record, this);
		}
	}	
	
    public void thumbnailChanged(long pointer)
    {
		logInfo("RMLibrary", "thumbnailChanged");
		if (this.delegate != null)
		{
			RMContentRecord record = RMContentRecord.setHandle(pointer);
			this.delegate.thumbnailChanged(record, this);
		}
	}		
	
	/*** INTERNAL METHODS ***/

	@Override
	protected void disposeShadow()
	{
		RMLibrary._disposeShadow(getHandle());
	}
	
	/*** NATIVE FUNCTIONS ***/
	private static native void _addURL(long shadowPointer, String url);
	private static native long _create();
	private static native long _getContentRecordAt(long shadowPointer, int index);
	private static native int _getNumberOfContentRecords(long shadowPointer);
	private static native void _removeContentRecord(long shadowPointer, long recordshadowPointer);
	private static native void _setDelegate(long shadowPointer, RMLibrary instance);
	private static native void _updateContentRecordsCache(long shadowPointer);
	private static native void _disposeShadow(long shadowPointer);
}
