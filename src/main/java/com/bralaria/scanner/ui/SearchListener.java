package com.bralaria.scanner.ui;

/**
 * Interface to implement if you want to get notified when the search query changes.
 */
public interface SearchListener {
    /**
     * The query may be null when search is cleared.
     */
    void onQueryChanged(String query);
}
