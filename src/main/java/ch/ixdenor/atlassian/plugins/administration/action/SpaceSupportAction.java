/*
 * Space-scoped Confluence action that does no work in execute and returns SUCCESS. It declares
 * that a space must be present and that view permission is required. Access is granted only when
 * the authenticated user holds VIEW permission on the current space. Its breadcrumb places the
 * page under the space administration trail.
 */
package ch.ixdenor.atlassian.plugins.administration.action;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.spaces.actions.SpaceAware;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbAware;
import com.atlassian.confluence.util.breadcrumbs.SpaceAdminActionBreadcrumb;

public class SpaceSupportAction extends AbstractSpaceAction implements SpaceAware, BreadcrumbAware {

    @Override
    public String execute() throws Exception {
        return SUCCESS;
    }

    @Override
    public boolean isSpaceRequired() {
        return true;
    }

    @Override
    public boolean isViewPermissionRequired() {
        return true;
    }

    @Override
    public boolean isPermitted() {
        return permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, getSpace());
    }

    @Override
    public Breadcrumb getBreadcrumb() {
        return new SpaceAdminActionBreadcrumb(this, space);
    }

}
