package com.talviria.reader;

/**
 * Runs once the library has made the book current: the activity reloads it, with its document
 * when reloadDocument is true.
 */
class BookOpenCallback implements Runnable {
    final BookOpenClickListener listener;
    final boolean reloadDocument;

    BookOpenCallback(BookOpenClickListener listener, boolean reloadDocument) {
        this.listener = listener;
        this.reloadDocument = reloadDocument;
    }

    /**
     * The flag decides whether the document is reloaded along with the book.
     */
    public void run() {
        listener.activity.reloadCurrentBook(reloadDocument);
    }
}
