package com.es.CEdev.utils;

/**
 * Search sections. ordinal() follows this declaration order.
 */
public enum SearchStatus {
    SEARCH_HISTORY,
    SEARCH_SUGGESTION,
    SEARCH_RESULTS
}
