// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }
}
