/*
 * Abstract callback for a deleted content record, with an enabled flag that the constructor sets
 * and setEnabled can change later.
 */
package com.talviria.reader.helper.listeners;

import com.zalbelor.rmservices.RMContentRecord;

public abstract class DeleteListener {

	private boolean enabled = true;
	
	public DeleteListener(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public abstract void onContentDeleted(RMContentRecord rmItemId);

}
