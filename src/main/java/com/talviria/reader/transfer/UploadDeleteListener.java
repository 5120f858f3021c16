/*
 * Delete callback that WebServer.handleDelete creates for one book id. It only takes and releases
 * the lock on the id string, so it waits while handleDelete still holds the lock on that same
 * object.
 */
package com.talviria.reader.transfer;

import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.DeleteListener;

class UploadDeleteListener extends DeleteListener {
	final WebServer server;
	final String fileId;
	
	UploadDeleteListener(
			WebServer server,
			boolean checkNonEditState, 
			String fileId) {
		super(checkNonEditState);
		this.server = server;
		this.fileId = fileId;
	}
	
	@Override
	public void onContentDeleted(RMContentRecord contentRecord) {
		try {
			synchronized(
					fileId) {}
		} catch (Exception e) {
			Log.error("BFR.WebServer",
					"onDelete 1 Upload thread interrupted");
			e.printStackTrace();
		}
	}
}
