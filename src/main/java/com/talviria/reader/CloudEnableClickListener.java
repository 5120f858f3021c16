/*
 * On click, starts cloud authentication with the activity's mEnableCloudResponse as the callback
 * and false and true as the flags.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;

class CloudEnableClickListener implements View.OnClickListener {
	final GeneralInfoActivity activity;

	CloudEnableClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		RentedexCloudTools.authenticateWithCloud(this.activity, false, this.activity.mEnableCloudResponse, true);
	}
}
