/*
 * Pre-renders the page after the current one on the shared document host and stores that page's
 * bookmark in the activity's mNextPageLoc. The host is stepped back afterwards, so it ends on the
 * screen it started from. Any exception is printed and otherwise swallowed, so a failed pre-render
 * leaves the activity unchanged.
 */
package com.talviria.reader;

import com.zalbelor.rmservices.RMDocumentHost;
import com.talviria.reader.helper.Log;

class DrawNextPageRunnable implements Runnable {
    final BookActivity activity;

    DrawNextPageRunnable(BookActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            Log.debug("BookActivity", "drawNextRunnable run");
            RMDocumentHost documentHost = App.getLibrary().getDocument().getHost();
            // step forward to render the next page, then step back to the current one
            if (documentHost.nextScreen()) {
                Log.verbose("BookActivity", ">NEXT PAGE> bookmark: " + App.getLibrary().getDocument().getHost().getBookmark());
                this.activity.renderBitmap(300);
                this.activity.mNextPageLoc = documentHost.getCurrentLocation().getBookmark();
                // If nextScreen returns false, nothing is rendered, mNextPageLoc keeps its
                // previous value and no backward step is needed, because the host never moved.
                documentHost.previousScreen();
                return;
            }
            Log.debug("BookActivity", "[renderBitmap] {DRAW NEXT} Next Screen returned FALSE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
