/*
 * Wraps the ImageViewPlus downloadToCache call as a Runnable so it can be handed to a thread or
 * queue.
 */
package com.talviria.reader.ui;

class ImageViewPlusRunnable implements Runnable {
    final ImageViewPlus imageView;

    ImageViewPlusRunnable(ImageViewPlus imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.downloadToCache();
    }
}
