// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

/**
 * An action on one space, chosen by the request's key parameter.
 */
public abstract class AbstractSpaceAction extends ConfluenceActionSupport implements SpaceAware {

    protected Space space;
    protected SpaceManager spaceManager;

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setKey(String key) {
        this.space = key == null ? null : spaceManager.getSpace(key);
    }

    @Override
    public Space getSpace() {
        return space;
    }

    @Override
    public boolean isSpaceRequired() {
        return false;
    }

    @Override
    public boolean isViewPermissionRequired() {
        return true;
    }
}
