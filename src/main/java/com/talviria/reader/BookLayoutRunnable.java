/*
 * Step queued by the book layout listener that loads the current book with its flag set to true.
 * Only when that load succeeds does it clear the reload-on-layout flag, show the controls, adjust
 * brightness, load book settings and log memory statistics.
 */
package com.talviria.reader;

import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

class BookLayoutRunnable implements Runnable {
    final BookLayoutListener owner;

    BookLayoutRunnable(BookLayoutListener parent) {
        owner = parent;
    }

    public void run() {
        Log.debug("BookActivity", "[onGlobalLayout] LoadCurrentBook(true)");
        if (owner.activity.loadCurrentBook(true)) {
            if (owner.activity.mBook != null) {
                owner.activity.loadBookSettings();
            }
            owner.activity.mForceReloadOnLayout = false;
            owner.activity.mControlPanel.showControls();
            owner.activity.adjustBrightness();
            owner.activity.loadBookSettings();
            Dump.dumpMemoryStats("BookActivity onResume runnable END");
        }
    }
}
