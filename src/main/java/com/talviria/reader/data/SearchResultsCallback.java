package com.talviria.reader.data;

import com.zalbelor.rmservices.RMLocationRange;

/**
 * Callback interface for searching.
 */
public interface SearchResultsCallback {

    /**
     * Called when a fresh search result is retrieved
     * @param result the result found
     */
    void onSearchResult(RMLocationRange result);

}
