/*
 * Ignores the message's contents. If the ImageViewPlus is loaded, it calls isCachedOnDisk and
 * discards the result. Any Exception is printed and swallowed inside handleMessage.
 */
package com.talviria.reader.ui;

import android.os.Handler;
import android.os.Message;

class ImageViewPlusHandler extends Handler {
    final ImageViewPlus imageView;

    ImageViewPlusHandler(ImageViewPlus imageView) {
        super();
        this.imageView = imageView;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (imageView.loaded) {
                imageView.isCachedOnDisk();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
