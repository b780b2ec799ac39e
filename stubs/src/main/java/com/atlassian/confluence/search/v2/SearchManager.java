// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.search.v2;

public interface SearchManager {

    SearchResults search(ContentSearch search) throws InvalidSearchException;
}
