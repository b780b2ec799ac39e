// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.sal.api;

import java.io.File;

public interface ApplicationProperties {

    String getBaseUrl(UrlMode urlMode);

    String getDisplayName();

    String getPlatformId();

    String getVersion();

    String getBuildNumber();

    File getHomeDirectory();
}
