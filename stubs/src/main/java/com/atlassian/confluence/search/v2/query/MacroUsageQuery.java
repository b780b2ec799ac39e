// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

/**
 * Finds the content that uses the named macro.
 */
public class MacroUsageQuery implements SearchQuery {

    private final String macroName;

    public MacroUsageQuery(String macroName) {
        this.macroName = macroName;
    }
}
