/*
 * On click, deletes the stored cloud token files and then reloads the cloud panel, so the panel is
 * rebuilt after the tokens are gone.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;

class CloudRefreshClickListener implements View.OnClickListener {
	final GeneralInfoActivity activity;

	CloudRefreshClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		RentedexCloudTools.clearTokenFiles();
		this.activity.loadCloudPanel();
	}
}
