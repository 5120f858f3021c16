/*
 * Wraps a native content record reached through the handle that RMShadow holds, and forwards each
 * call to a static native method along with getHandle(). Native strings that are URLs are parsed
 * into Uri objects, and native long timestamps become Date objects, read as milliseconds since the
 * epoch. Instances come only from setHandle, because the constructor is private; disposeShadow
 * passes the handle back to native code for release.
 */
package com.zalbelor.rmservices;

import android.net.Uri;

import com.zalbelor.rmservices.helper.Log;

import java.util.Date;

public class RMContentRecord extends RMShadow {

	private static String logTag = "BFR.RMContentRecord";
	
	private RMContentRecord(long p) {
		super(p);
		Log.debug(logTag, "Created content record with shadowPointer: "+Long.toHexString(p));
	}
	
	/**
	 * Turns a zero pointer into null, so callers must null-check the result; any nonzero pointer
	 * is wrapped in a new record.
	 */
	static public RMContentRecord setHandle(long p) {
		if (p==0) {
			return null;
		}
		
		return new RMContentRecord(p);
	}
	
	public String getMetadata(String name) {
		return _getMetadata(getHandle(),name);
	}
	
	public void setMetadata(String name, String data) {
		_setMetadata(getHandle(),name,data);
	}
	
	public Uri getUrl() {
		Log.debug(logTag, "Calling getURL with shadow pointer "+Long.toHexString(getHandle()));
		return Uri.parse(_getURL(getHandle()));
	}
	
	public Uri getThumbnailUrl() {
		return Uri.parse(_getThumbnailURL(getHandle()));
	}
	
	public void notifyThumbnailChanged() {
		_thumbnailChangedNotification(getHandle());
	}
	
	public Uri getAnnotationUrl() {
		return Uri.parse(_getAnnotationURL(getHandle()));
	}
	
	public void notifyAnnotationsChanged() {
		_annotationsChangedNotification(getHandle());
	}
	
	public RMAnnotationSet getAnnotationSet() {
		// A new RMAnnotationSet wrapper is built around the returned native pointer on every call;
		// nothing is cached.
		return new RMAnnotationSet(_getAnnotationSet(getHandle()));
	}
	
	public String getLastReadBookmark() {
		return _getLastReadBookmark(getHandle());
	}
	
	public void setLastReadBookmark(String bookmark) {
		_setLastReadBookmark(getHandle(), bookmark);
	}
	
	public Date getLastReadDate() {
		return new Date(_getLastReadDate(getHandle()));
	}
	
	public Date getCreatedDate() {
		return new Date(_getCreatedDate(getHandle()));
	}
	
	protected void disposeShadow() {
		_disposeShadow(getHandle());
	}
	
	/**
	 * Each native method takes the record's handle as id.
	 */
	private native static long _getCreatedDate(long id);
	
	private native static String _getAnnotationURL(long id);
	private native static String _getMetadata(long id, String name);
	private native static void _setLastReadBookmark(long id, String bookmark);
	private native static void _annotationsChangedNotification(long id);
	private native static void _thumbnailChangedNotification(long id);
	private native static String _getURL(long id);
	private native static String _getThumbnailURL(long id);
	private native static String _getLastReadBookmark(long id);
	private native static long _getLastReadDate(long id);
	private native static void _setMetadata(long id, String name, String data);
	private native static long _getAnnotationSet(long id);
	private static native void _disposeShadow(long id);

}
