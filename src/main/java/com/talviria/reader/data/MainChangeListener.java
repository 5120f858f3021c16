/*
 * Rebuilds the library's document for each changed content record. Exceptions from buildDocument
 * are logged and swallowed, so they do not propagate to whoever reports the change.
 */
package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.ChangeListener;

/** ChangeListener */
class MainChangeListener extends ChangeListener {

  final Library library;

  MainChangeListener(Library library, boolean notify) {
    super(notify);
    this.library = library;
  }

  @Override
  public void onContentChanged(RMContentRecord record) {
    Log.verbose("Library", "[ChangeListener] mMainChangeListener onChangeCalled");
    Log.debug("Library", "[ChangeListener] record was " + record.getUrl());
    try {
      library.buildDocument(record);
    } catch (Exception e) {
      Log.errorWithException("LibStore.mainChangeListener.onChange", "Exception processing content record: " + e, e);
    }
  }
}
