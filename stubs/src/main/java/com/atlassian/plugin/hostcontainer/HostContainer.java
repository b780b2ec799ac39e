// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin.hostcontainer;

public interface HostContainer {

    <T> T create(Class<T> moduleClass);
}
