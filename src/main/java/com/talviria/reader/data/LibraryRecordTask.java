package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;

/**
 * Runnable to inform library change listeners about a specific changed record.
 */
class LibraryRecordTask implements Runnable {

    /**
     * The library.
     */
    final Library library;
    /**
     * The record that changed.
     */
    final RMContentRecord record;

    /**
     * Create a new LibraryRecordTask.
     *
     * @param library the library in question
     * @param record the record that changed
     */
    LibraryRecordTask(final Library library, final RMContentRecord record) {
        this.library = library;
        this.record = record;
    }

    /**
     * Run the task.
     */
    public void run() {
        // Lets change listeners be notified from whatever thread or executor runs this task.
        library.informChangeListeners(record);
    }
}
