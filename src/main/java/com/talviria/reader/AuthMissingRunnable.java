/*
 * Runnable whose only effect when run is an error log under the BookActivity tag; it changes no
 * activity state.
 */
package com.talviria.reader;

import com.talviria.reader.helper.Log;

final class AuthMissingRunnable implements Runnable {
    private final BookActivity activity;

    AuthMissingRunnable(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.error("BookActivity", "[mAuthOnMissing] This should never happen!");
    }
}
