// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

public interface PermissionManager {

    boolean hasPermission(ConfluenceUser user, Permission permission, Object target);
}
