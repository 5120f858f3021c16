/*
 * Fulfils a downloaded ACSM file. It first asks the library to fulfil the file by its absolute
 * path and, only when that returns false, falls back to fulfillBookFile with the same file and
 * handler.
 */
package com.talviria.reader.data;

import android.os.Handler;

import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

import java.io.File;

/**
 * A task that performs the fulfill operation of an ACSM file.
 */
class FulfillAcsmTask implements Runnable {
  final Library library;
  final boolean internal;
  final File file;
  final Handler handler;

  FulfillAcsmTask(Library library, boolean internal, File file, Handler handler) {
    this.library = library;
    this.internal = internal;
    this.file = file;
    this.handler = handler;
  }

  @Override
  public void run() {

    Log.debug("Library", "Starting Adobe DRM fulfill against the downloaded ACSM.");
    // The flag only chooses which operation tag is passed along, DOWNLOAD_AND_FULFILL_ACSM_INT or
    // DOWNLOAD_AND_FULFILL_ACSM_EXT; both branches otherwise take the same steps.
    if (internal) {
      if (!library.fulfillAcsmFile(file.getAbsolutePath(), handler, "DOWNLOAD_AND_FULFILL_ACSM_INT")) {
        App.getLibrary().fulfillBookFile(file, handler, "DOWNLOAD_AND_FULFILL_ACSM_INT");
      }
    } else {
      if (!library.fulfillAcsmFile(file.getAbsolutePath(), handler, "DOWNLOAD_AND_FULFILL_ACSM_EXT")) {
        App.getLibrary().fulfillBookFile(file, handler, "DOWNLOAD_AND_FULFILL_ACSM_EXT");
      }
    }
  }

}
