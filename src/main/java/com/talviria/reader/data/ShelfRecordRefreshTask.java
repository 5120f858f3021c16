package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;

/**
 * A task that calls {@link Library#informDeleteListeners(RMContentRecord)} with the deleted item.
 */
class ShelfRecordRefreshTask implements Runnable {
  /**
   * Runnable wrapper that passes the deleted record to the delete listeners when run.
   */
  final Library library;
  final RMContentRecord record;

  ShelfRecordRefreshTask(Library library, RMContentRecord record) {
    this.library = library;
    this.record = record;
  }

  @Override
  public void run() {

    library.informDeleteListeners(record);
  }

}
