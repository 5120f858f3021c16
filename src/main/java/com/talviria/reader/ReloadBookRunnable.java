/*
 * Runnable that logs and then calls loadCurrentBook(true) on the BookActivity, so the reload can
 * be posted to a handler or thread.
 */
package com.talviria.reader;

import com.talviria.reader.helper.Log;

final class ReloadBookRunnable implements Runnable {
    private final BookActivity activity;

    ReloadBookRunnable(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.debug("BookActivity", "[checkAccessStatus], loadCurrentBook(true);");
        activity.loadCurrentBook(true);
    }
}
