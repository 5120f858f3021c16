/*
 * Detach callback for the image zoom dismissal whose run does nothing.
 */
package com.talviria.reader;

class NoOpRunnable2 implements Runnable {
    final ImageZoomDismissTask owner;

    NoOpRunnable2(ImageZoomDismissTask parent) {
        owner = parent;
    }

    public void run() {
    }
}
