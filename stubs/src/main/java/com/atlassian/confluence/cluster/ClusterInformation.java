// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.cluster;

public class ClusterInformation {

    private final boolean running;
    private final int memberCount;

    public ClusterInformation(boolean running, int memberCount) {
        this.running = running;
        this.memberCount = memberCount;
    }

    public boolean isRunning() {
        return running;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
