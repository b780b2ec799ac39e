// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {

    Object get(String key);

    Object put(String key, Object value);
}
