// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Base of Confluence actions; the host sets the services through the setters and then calls
 * execute().
 */
public abstract class ConfluenceActionSupport {

    public static final String SUCCESS = "success";

    protected PermissionManager permissionManager;

    public abstract String execute() throws Exception;

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    public boolean isPermitted() {
        return true;
    }
}
