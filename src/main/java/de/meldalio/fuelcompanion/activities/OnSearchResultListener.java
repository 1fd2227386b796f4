package de.meldalio.fuelcompanion.activities;

import de.meldalio.fuelcompanion.tools.AutocompletePredictionWrapper;

import java.util.List;

/**
 * Listener for search results
 */
public interface OnSearchResultListener {
    /**
     * Called with new search results.
     * @param query query from searchbar
     * @param results search results for the query
     */
    public void onSearchResult(CharSequence query, List<AutocompletePredictionWrapper> results);

    /**
     * Called if search results should be cleared.
     */
    public void onClearResults();
}
