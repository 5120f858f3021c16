/*
 * Load listener that only logs whether the library load succeeded; any exception from the logging
 * is printed and swallowed, so nothing else reacts to the result.
 */
package com.talviria.reader.data;

import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.LoadListener;

/**
 * LoadListener for the library.
 */
class LibraryLoadListener implements LoadListener {
  final Library library;

  LibraryLoadListener(Library library) {
    this.library = library;
  }

  @Override
  public void onLoaded(boolean success) {
    try {
      Log.debug("Library", "LoadListener mLoadListener onLoad= " + success);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
