// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.status.service.systeminfo;

public class DatabaseInfo {

    private final String name;

    public DatabaseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
