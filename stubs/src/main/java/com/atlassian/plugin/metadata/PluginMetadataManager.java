// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin.metadata;

import com.atlassian.plugin.Plugin;

public interface PluginMetadataManager {

    boolean isUserInstalled(Plugin plugin);
}
