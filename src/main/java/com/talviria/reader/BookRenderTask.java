/*
 * Renders the previous screen of the open document without moving the reader: if the host can step
 * back, it sets the location label, renders the bitmap and repaints the page switcher, then steps
 * forward again.
 */
package com.talviria.reader;

import com.zalbelor.rmservices.RMDocumentHost;

class BookRenderTask implements Runnable {
    final BookActivity activity;

    BookRenderTask(BookActivity bookActivity) {
        activity = bookActivity;
    }

    public void run() {
        RMDocumentHost rmdocumenthost = App.getLibrary().getDocument().getHost();
        if (rmdocumenthost.previousScreen()) {
            activity.mPageSwitcher.setLocationLabel(activity.getCurrentLocationLabel(rmdocumenthost.getCurrentLocation(), 100));
            activity.renderBitmap(100);
            activity.mPageSwitcher.invalidate();
            // Returns the host to the screen it was on before the previousScreen call.
            rmdocumenthost.nextScreen();
        }
    }
}
