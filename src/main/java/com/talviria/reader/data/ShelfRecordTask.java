/*
 * Wraps one content record and the library in a Runnable, so change listeners can be informed
 * later on whichever thread runs it.
 */
package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;

/**
 * A task that calls {@link Library#informChangeListeners(RMContentRecord)}.
 */
class ShelfRecordTask implements Runnable {
  final Library library;
  final RMContentRecord record;

  ShelfRecordTask(Library library, RMContentRecord record) {
    this.library = library;
    this.record = record;
  }

  @Override
  public void run() {
    library.informChangeListeners(record);
  }

}
