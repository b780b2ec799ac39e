// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.spaces.Space;

public interface SpaceAware {

    Space getSpace();

    boolean isSpaceRequired();

    boolean isViewPermissionRequired();
}
