/*
 * Removes its fixed key from library.downloadingUrls on every content change, whatever record is
 * passed, so a change for an unrelated record also clears it.
 */
package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.helper.listeners.ChangeListener;

/** ChangeListener */
class RemoveFromMapListener extends ChangeListener {
  final Library library;
  final String key;

  RemoveFromMapListener(Library library, boolean notify, String key) {
    super(notify);
    this.library = library;
    this.key = key;
  }

  @Override
  public void onContentChanged(RMContentRecord record) {
    library.downloadingUrls.remove(key);
  }

}
