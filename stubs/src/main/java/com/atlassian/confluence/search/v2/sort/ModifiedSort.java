// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class ModifiedSort implements SearchSort {

    private final Order order;

    public ModifiedSort(Order order) {
        this.order = order;
    }
}
