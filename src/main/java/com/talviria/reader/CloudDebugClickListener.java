/*
 * Opens a cloud debug page by formatting the cloud base URL into a string resource and appending
 * the stored access token. Without a usable token it shows a message instead.
 */
package com.talviria.reader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.helper.Log;

import java.io.IOException;

class CloudDebugClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	CloudDebugClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		String accessToken = null;
		try {
			final AuthToken authToken = RentedexCloudTools.readLoginToken();
			if (authToken != null) {
				accessToken = authToken.getAccessToken();
			}
		} catch (final IOException e) {
			Log.errorWithException("BFR.GeneralInfoActivity", "[mCloudDebugClickListener] Error reading cloud token", e);
		}
		// A read error, a missing token and an empty token all lead to the message branch below.
		if (accessToken != null && accessToken.length() > 0) {
			final String vendorId = RentedexCloudTools.getCloudBaseUrl(this.activity);
			// The base URL fills the format's placeholder, and the access token is appended
			// unchanged after the formatted text before the result is parsed as a URI.
			final String cloudFmt = this.activity.getString(R.string.cloud_debug_url_format, vendorId);
			final StringBuilder sb = new StringBuilder(cloudFmt);
			sb.append(accessToken);
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
			this.activity.startActivity(intent);
		}
		else {
			this.activity.showFragmentMessage("Cannot load test page", "Please log into analytics first");
		}
	}
}
