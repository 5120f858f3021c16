/*
 * Receives RMLibrary's content and loading events; each record callback gets the wrapped record
 * and the library that raised it.
 */
package com.zalbelor.rmservices;

public interface RMLibraryDelegateInterface
{
	public void contentRecordAdded(RMContentRecord record, RMLibrary library);
	public void contentRecordChanged(RMContentRecord record, RMLibrary library);
	public void contentRecordRemoved(RMContentRecord record, RMLibrary library);
	public void thumbnailChanged(RMContentRecord record, RMLibrary library);
	public void libraryLoaded(RMLibrary library);
}
