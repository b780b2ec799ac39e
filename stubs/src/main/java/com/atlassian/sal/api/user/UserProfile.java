// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.sal.api.user;

public interface UserProfile {

    UserKey getUserKey();

    String getUsername();
}
