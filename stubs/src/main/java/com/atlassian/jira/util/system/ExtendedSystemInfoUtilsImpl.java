// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.jira.util.system;

import com.atlassian.jira.util.I18nHelper;

/**
 * Facts of the running stand-in node: one node, not clustered, on the host's HSQLDB database.
 */
public class ExtendedSystemInfoUtilsImpl implements ExtendedSystemInfoUtils {

    private final I18nHelper i18nHelper;

    public ExtendedSystemInfoUtilsImpl(I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public boolean isClustered() {
        return false;
    }

    @Override
    public SystemInfoUtils getSystemInfoUtils() {
        return () -> "hsql";
    }
}
