/*
 * Loads one cover bitmap through the library and reports the result to a Handler as a message
 * code: 0 when a bitmap came back, and 3301 when the pull was skipped, threw, or returned nothing.
 * Only the code is sent, never the bitmap, which is recycled before run returns.
 */
package com.talviria.reader.data;

import android.graphics.Bitmap;
import android.os.Handler;

import com.talviria.reader.helper.Log;

/**
 * Downloads a book cover and reports the outcome to the handler.
 */
class CoverDownloadTask implements Runnable {
  final Library library;
  final Document document;
  final int size;
  final String coverId;
  final Handler handler;

  CoverDownloadTask(Library library, Document document, int size, String coverId, Handler handler) {
    this.library = library;
    this.document = document;
    this.size = size;
    this.coverId = coverId;
    this.handler = handler;
  }

  @Override
  public void run() {
    Bitmap downloadedCover = null;
    boolean coverMissing = false;
    try {
      if ((true == AuthorizerVendorIDGIB.isBaseUrlConfigured())
          || (Library.thumbnailBookId != null)) {
        Log.debug("Library", "[downloadCoverSync] Pulling bitmap from google!");
        downloadedCover = library.loadCoverFromServer(document, size, coverId);
        // This flag is only recorded here, so the 3301 for an empty result goes out after the
        // finally block has run.
        coverMissing = (downloadedCover == null);
        if (downloadedCover != null) {
          handler.sendEmptyMessage(0);
        }
      } else {
        Log.debug("Library", "[downloadCoverSync] Not recognized service, skipping bitmap pull!");
        handler.sendEmptyMessage(3301);
      }
    } catch (Exception e) {
      Log.errorWithException("Library", "[downloadCoverSync]Problems loading cover from server!", e);
      handler.sendEmptyMessage(3301);
    } finally {
      // This runs both on success and when a later step throws after the load, so the bitmap's
      // memory is released right away; no message refers to it.
      if (downloadedCover != null) {
        Log.error("Library", "[downloadCoverSync] Releaseing downloadedCover Bitmap [RECYCLE]");
        downloadedCover.recycle();
        downloadedCover = null;
      }

    }
    // Reports 3301 when the server returned no cover and nothing was reported yet.
    if (coverMissing) {
      handler.sendEmptyMessage(3301);
    }
  }

}
