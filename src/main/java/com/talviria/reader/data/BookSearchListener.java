package com.talviria.reader.data;

import com.talviria.reader.helper.listeners.LoadListener;

/**
 * Load listener to find a specific book.
 */
class BookSearchListener implements LoadListener {

    /**
     * The library in question.
     */
    final Library library;
    /**
     * Filter matched against the book identifier.
     */
    final String authorFilter;
    /**
     * Filter matched against the lower-cased author.
     */
    final String titleFilter;
    /**
     * Filter matched against the lower-cased publisher.
     */
    final String publisherFilter;
    /**
     * Filter matched against the lower-cased title.
     */
    final String isbnFilter;
    /**
     * The listener to inform.
     */
    final Library.OnBookSearchResultListener listener;
    /**
     * The fallback result to use.
     */
    final String fallbackResult;

    /**
     * Create a new load listener that calls the given listener with the result.
     *
     * @param library the library
     * @param authorFilter identifier filter
     * @param titleFilter author filter
     * @param publisherFilter publisher filter
     * @param isbnFilter title filter
     * @param listener the listener to inform
     * @param fallbackResult the fallback result
     */
    BookSearchListener(final Library library, final String authorFilter, final String titleFilter,
            final String publisherFilter, final String isbnFilter,
            final Library.OnBookSearchResultListener listener, final String fallbackResult) {
        this.library = library;
        this.authorFilter = authorFilter;
        this.titleFilter = titleFilter;
        this.publisherFilter = publisherFilter;
        this.isbnFilter = isbnFilter;
        this.listener = listener;
        this.fallbackResult = fallbackResult;
    }

    /**
     * Called when the book list is loaded.
     *
     * @param success if the load was successful
     */
    @Override
    public void onLoaded(boolean success) {
        if (success) {
            // Holds the books lock while scanning so the list cannot change mid-iteration.
            synchronized (library.books) {
                for (Book b : library.books) {

                    // A null or empty filter is skipped, so with all filters empty the first book
                    // matches.
                    if (authorFilter != null && authorFilter.length() > 0) {
                        // Identifier matching is case-sensitive; the other fields are lower-cased,
                        // so those filters must already be lower case to match.
                        if (b.getIdentifier() == null || !b.getIdentifier().contains(authorFilter)) {
                            continue;
                        }
                    }

                    if (titleFilter != null && titleFilter.length() > 0) {
                        if (b.getAuthor() == null || !b.getAuthor().toLowerCase().contains(
                                titleFilter)) {
                            continue;
                        }
                    }

                    if (publisherFilter != null && publisherFilter.length() > 0) {
                        if (b.getPublisher() == null || !b.getPublisher().toLowerCase()
                                .contains(publisherFilter)) {
                            continue;
                        }
                    }

                    if (isbnFilter != null && isbnFilter.length() > 0) {
                        if (b.getTitle() == null || !b.getTitle().toLowerCase()
                                .contains(isbnFilter)) {
                            continue;
                        }
                    }

                    // Only the first matching book is reported, even when several match.
                    this.listener.onBookFound(b);
                    return;
                }
            }
            // Reached when the load succeeded but no book passed every filter.
            listener.onBookNotFound(fallbackResult);
        } else {
            listener.onBookNotFound(fallbackResult);
        }
    }
}
