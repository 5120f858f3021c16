/*
 * Handles choices in the cloud server spinner. Positions 0 to 2 save the chosen item as the base
 * URL and may re-authenticate. Any higher position asks for a custom URL and hands the result to
 * ServerNameEntryCallback with the prior index and URL.
 */
package com.talviria.reader;

import android.view.View;
import android.widget.AdapterView;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.helper.Log;

class ServerLocationSelectListener implements AdapterView.OnItemSelectedListener {
	final GeneralInfoActivity activity;
	final boolean reloadOnChange;

	ServerLocationSelectListener(final GeneralInfoActivity activity, final boolean reloadOnChange) {
		this.activity = activity;
		this.reloadOnChange = reloadOnChange;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// Read before saving, so both isNewValue and the callback compare against the setting in
		// force before this selection.
		final int currentIndex = RentedexCloudTools.getCustomBaseUrlIndex(this.activity);
		final String currentUrl = RentedexCloudTools.getCloudBaseUrl(this.activity);
		if (position < 3) {
			final String value = (String) parent.getAdapter()
					.getItem(position);
			// Choosing the current preset again, for example position 1 when index 1 is stored,
			// still saves but does not re-authenticate.
			final boolean isNewValue = currentIndex != position;

			RentedexCloudTools.saveCustomBaseUrl(value, position);

			// update the ui
			if (this.activity.mTvCustomServerName != null) {
				// Presets hide the custom server label; the custom path in ServerNameEntryCallback
				// shows it again.
				this.activity.mTvCustomServerName.setVisibility(View.GONE);
			}

			// log back in to update the access token
			if (this.reloadOnChange && isNewValue) {
				Log.warn("BFR.GeneralInfoActivity", "[mServerLocation.setOnItemSelectedListener] re-logging in to sync... this will delete files!");

				RentedexCloudTools.authenticateWithCloud(this.activity, false, this.activity.mEnableCloudResponse, true);
			}
		} else {
			// use custom
			// get value

			this.activity.getSingleTextValue("Set Server",
					"Set the Rentedex Cloud test server location", "Set",
					"Cancel", new ServerNameEntryCallback(this, position, currentIndex, currentUrl));
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> arg0) {
		// no op
	}
}
