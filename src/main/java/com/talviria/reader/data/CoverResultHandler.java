/*
 * Receives cover result codes on the looper of the thread that created it. Codes 0 and 3301, the
 * two that CoverDownloadTask sends, both go to library.saveCoverImages together with the code, and
 * every other code is handed straight to fallbackHandler.
 */
package com.talviria.reader.data;

import android.os.Handler;
import android.os.Message;

import com.zalbelor.rmservices.RMContentRecord;

import java.util.Map;

class CoverResultHandler extends Handler {
  final Library library;
  final Document document;
  final RMContentRecord record;
  final Map map;
  final Handler fallbackHandler;

  CoverResultHandler(Library library, Document document, RMContentRecord record, Map map, Handler fallbackHandler) {
    super();
    this.library = library;
    this.document = document;
    this.record = record;
    this.map = map;
    this.fallbackHandler = fallbackHandler;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
      case 3301:
        library.saveCoverImages(document, record, map, msg.what);
        break;
      default:
        fallbackHandler.handleMessage(msg);
    }

  }

}
