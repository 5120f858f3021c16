/*
 * Opens the account picker and wires it to an AccountSelectedListener. Whether a later selection
 * re-authenticates depends on whether a saved cloud login token can be read at click time.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.helper.Log;

import java.io.IOException;

class CloudAccountClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	CloudAccountClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		AuthToken authToken = null;
		try {
			authToken = RentedexCloudTools.readLoginToken();
		} catch (final IOException e) {
			Log.errorWithException("BFR.GeneralInfoActivity", "[loadCloudPanel] Error while trying to aquire cloud token ", e);
		}

		// A read that throws is logged and counts as no token. reloadOnSelect is then false, so a
		// selection only saves and refreshes.
		final boolean reloadOnSelect = authToken != null;
		this.activity.showAccountSelectView(true, reloadOnSelect, new AccountSelectedListener(this, reloadOnSelect));
	}
}
