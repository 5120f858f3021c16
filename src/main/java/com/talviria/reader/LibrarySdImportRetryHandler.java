/*
 * Forwards SD-card import retry messages to the importer: msg.what becomes the error code, a
 * String msg.obj becomes the book title, and this handler is passed along.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.sdimport.SdCardImporter;

class LibrarySdImportRetryHandler extends Handler
{
	final LibraryActivity activity;
	final SdCardImporter importer;
	
	LibrarySdImportRetryHandler(LibraryActivity activity, SdCardImporter importer)
	{
		this.activity = activity;
		this.importer = importer;
	}
	
	
	@Override
	public void handleMessage(Message msg)
	{
		// Any obj that is not a String, including null, gives a null title.
		String bookTitle = (msg.obj != null && msg.obj instanceof String) ? (String) msg.obj : null;
		importer.showImportError(msg.what, bookTitle, activity, this);
	}
}
