package com.talviria.reader;

/**
 * Does nothing when the image zoom fragment is detached.
 */
class EmptyDetachRunnable implements Runnable {

    /** Parent container. */
    final CloseImageZoomRunnable owner;

    /**
     * Creates new runnable.
     * @param owner Parent container.
     */
    EmptyDetachRunnable(CloseImageZoomRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Nothing.
    }
}
