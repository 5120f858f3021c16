package com.talviria.reader.bookactivity;

/**
 * Receives the text of a query when it is submitted.
 */
public interface OnQueryListener {
    /**
     * @param query the query text that is to be submitted
     */
    void onQueryText(String query);
}
