// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.status.service.systeminfo;

public class UsageInfo {

    private final int allContent;
    private final int localUsers;
    private final int globalSpaces;
    private final int personalSpaces;

    public UsageInfo(int allContent, int localUsers, int globalSpaces, int personalSpaces) {
        this.allContent = allContent;
        this.localUsers = localUsers;
        this.globalSpaces = globalSpaces;
        this.personalSpaces = personalSpaces;
    }

    public int getAllContent() {
        return allContent;
    }

    public int getLocalUsers() {
        return localUsers;
    }

    public int getGlobalSpaces() {
        return globalSpaces;
    }

    public int getPersonalSpaces() {
        return personalSpaces;
    }
}
