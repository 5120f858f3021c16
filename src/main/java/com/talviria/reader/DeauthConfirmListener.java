/*
 * Performs deauthorization once the user confirms. It clears the cloud token files and deactivates
 * the activator, then either forces the get-books screen or reloads the auth and cloud panels.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.AuthorizerVendorIDGIB;
import com.talviria.reader.helper.AuthenticationHelper;
import com.talviria.reader.helper.Log;

class DeauthConfirmListener implements View.OnClickListener {

	final DeauthClickListener deauthListener;

	DeauthConfirmListener(final DeauthClickListener deauthListener) {
		this.deauthListener = deauthListener;
	}

	@Override
	public void onClick(final View v) {
		try {
			Log.debug("BFR.GeneralInfoActivity",
					"Clicked OK to Deactivate!");

			RentedexCloudTools.clearTokenFiles();

			// Get-books is forced only when shouldShowGetBooks is true and either
			// get_books_after_deauthorize ends with "true" or a base URL is configured. Both
			// forced branches then run the same steps.
			final boolean getBooksEnabled = AuthenticationHelper.shouldShowGetBooks(this.deauthListener.activity);
			if (getBooksEnabled && this.deauthListener.activity.getString(R.string.get_books_after_deauthorize).endsWith("true")) {
				App.setReadingMode(true);
				App.setKeepScreenOn(true);
				App.getActivator().deactivate();
				NextActivitySelector.openGetBooksForced(App.getCurrentActivity(), this.deauthListener.activity.getApplicationContext());
			} else if (getBooksEnabled && AuthorizerVendorIDGIB.isBaseUrlConfigured() == true) {
				App.setReadingMode(true);
				App.setKeepScreenOn(true);
				App.getActivator().deactivate();
				NextActivitySelector.openGetBooksForced(App.getCurrentActivity(), this.deauthListener.activity.getApplicationContext());
			} else {
				// Otherwise the user stays on this screen, and the panels are reloaded after
				// deactivation so they reflect it.
				App.getActivator().deactivate();
				this.deauthListener.activity.loadAuthPanel();
				this.deauthListener.activity.loadCloudPanel();
			}

		} catch (final Exception e) {
			// Any failure, including one in deactivate, is printed, and the steps after it are
			// skipped.
			e.printStackTrace();
		}
	}
}
