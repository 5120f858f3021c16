/*
 * Web chrome client for GetBooksActivity. It sends page console messages to the verbose log and
 * answers requests for more database quota.
 */
package com.talviria.reader;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.talviria.reader.helper.Log;

class GetBooksWebChromeClient extends WebChromeClient {

	final GetBooksActivity activity;

	GetBooksWebChromeClient(final GetBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
		final String msg = consoleMessage.message();
		Log.verbose("WebTest.WebClient", msg);
		// Returning true marks the console message as handled by this client.
		return true;
	}

	@Override
	public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota,
			final WebStorage.QuotaUpdater quotaUpdater) {
		try {
			Log.debug("BFR.GetBooksActivity",
					"onExceededDatabaseQuota" + databaseIdentifier + ", "
							+ currentQuota);

			// The new quota is a fixed value, not derived from currentQuota or estimatedSize. Any
			// failure here is only printed.
			quotaUpdater.updateQuota(0x32001);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
