// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.util.breadcrumbs;

import com.atlassian.confluence.spaces.Space;

/**
 * Breadcrumb of an action shown under a space's admin pages.
 */
public class SpaceAdminActionBreadcrumb implements Breadcrumb {

    private final Object action;
    private final Space space;

    public SpaceAdminActionBreadcrumb(Object action, Space space) {
        this.action = action;
        this.space = space;
    }
}
