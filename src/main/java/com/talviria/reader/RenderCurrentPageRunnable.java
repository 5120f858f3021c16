/*
 * Re-renders the current page into the activity's bitmap with argument 200. It then invalidates
 * the page switcher so the new bitmap is drawn, and logs the wall-clock milliseconds the render
 * and invalidate took.
 */
package com.talviria.reader;

import com.talviria.reader.helper.Log;

class RenderCurrentPageRunnable implements Runnable {
    final BookActivity activity;

    RenderCurrentPageRunnable(BookActivity activity) {
        this.activity = activity;
    }

    public void run() {
        long startT = System.currentTimeMillis();
        Log.debug("BookActivity", "[drawCurrentRunnable.run] re-rendering current page (thread)");
        this.activity.renderBitmap(200);
        this.activity.mPageSwitcher.invalidate();
        long endT = System.currentTimeMillis();
        Log.debug("BookActivity", "Render Cost for one Page: " + (endT - startT) + " ms");
    }
}
