// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.util;

import com.atlassian.confluence.setup.settings.Settings;

public final class GeneralUtil {

    private static Settings globalSettings = new Settings();

    private GeneralUtil() {
    }

    public static Settings getGlobalSettings() {
        return globalSettings;
    }
}
