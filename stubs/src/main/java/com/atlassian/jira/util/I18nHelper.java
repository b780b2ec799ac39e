// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.jira.util;

public interface I18nHelper {

    String getText(String key);
}
