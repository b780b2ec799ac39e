// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.status.service;

import com.atlassian.confluence.status.service.systeminfo.DatabaseInfo;
import com.atlassian.confluence.status.service.systeminfo.SystemProperties;
import com.atlassian.confluence.status.service.systeminfo.UsageInfo;

public interface SystemInformationService {

    DatabaseInfo getDatabaseInfo();

    SystemProperties getSystemProperties();

    UsageInfo getUsageInfo();
}
