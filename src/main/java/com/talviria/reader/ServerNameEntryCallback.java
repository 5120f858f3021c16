package com.talviria.reader;

import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;

// single text entry fragment callback listener
class ServerNameEntryCallback implements SherlockFragmentAlertActivity.SingleTextEntryCallback {
	final ServerLocationSelectListener listener;
	final String previousName;
	final int index;
	/**
	 * Index and URL in effect before this selection, used to detect a change.
	 */
	final int previousIndex;

	/**
	 * Constructor argument order is (index, previousIndex, previousName), differing from the field
	 * order.
	 */
	ServerNameEntryCallback(final ServerLocationSelectListener listener, final int index, final int previousIndex, final String previousName) {
		this.listener = listener;
		this.index = index;
		this.previousIndex = previousIndex;
		this.previousName = previousName;
	}

	@Override
	public void onValueEntered(final Object[] result) {
		// Non-string results, such as on cancel, are ignored with nothing saved.
		if (result[0] instanceof String) {
			RentedexCloudTools.saveCustomBaseUrl((String) result[0], this.index);
			// update the label
			// reload the cloud tab
			if (this.listener.activity.mTvCustomServerName != null) {
				this.listener.activity.mTvCustomServerName.setVisibility(View.VISIBLE);
				this.listener.activity.mTvCustomServerName.setText("Custom Server URL: " + (String) result[0]);
			}
			// if value has changed, log back in
			final boolean isNewValue = this.previousIndex != this.index || !this.previousName.equalsIgnoreCase((String) result[0]);
			// log back in to update the access token
			if (this.listener.reloadOnChange && isNewValue) {
				// A change needs a new index or a different URL, ignoring case. Unlike
				// the preset path, true is passed as the second argument.
				RentedexCloudTools.authenticateWithCloud(this.listener.activity, true, this.listener.activity.mEnableCloudResponse, true);
			}
		}
	}
}
