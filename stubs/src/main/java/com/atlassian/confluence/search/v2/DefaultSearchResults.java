// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.search.v2;

import java.util.List;

public class DefaultSearchResults implements SearchResults {

    private final List<?> results;
    private final int unfilteredResultsCount;

    public DefaultSearchResults(List<?> results, int unfilteredResultsCount) {
        this.results = results;
        this.unfilteredResultsCount = unfilteredResultsCount;
    }

    @Override
    public int getUnfilteredResultsCount() {
        return unfilteredResultsCount;
    }
}
