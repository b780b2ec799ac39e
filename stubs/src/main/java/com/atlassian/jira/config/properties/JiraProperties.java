// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.jira.config.properties;

import java.util.Map;

public interface JiraProperties {

    Map<String, String> getSanitisedProperties();
}
