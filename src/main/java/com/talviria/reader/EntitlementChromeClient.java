package com.talviria.reader;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.talviria.reader.helper.Log;

/**
 * Handles WebChrome client events for Entitlement display.
 */
class EntitlementChromeClient extends WebChromeClient {

    /** Parent activity. */
    final EntitlementActivity activity;

    /**
     * Creates a new client.
     * @param activity Parent activity.
     */
    EntitlementChromeClient(EntitlementActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Takes (console) logs from WebChromeClient and outputs them
     * into the Android Log.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage err) {
        // Every page console message is sent to the verbose log under a fixed tag.
        Log.verbose("WebTest.WebClient", err.message());
        // Returning true marks the message as handled by this client.
        return true;
    }

    /**
     * Updates the web database quota if the WebView exceeds the limit.
     */
    @Override
    public void onExceededDatabaseQuota(String url,
            String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        try {
            // The reported estimated and total used sizes are ignored; the quota is set to a fixed
            // value.
            Log.debug("EntitlementActivity", "onExceededDatabaseQuota" + databaseIdentifier + ", " + currentQuota);
            // Give ourselves 200K toe room
            quotaUpdater.updateQuota(204801L);
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
