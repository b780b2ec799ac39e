// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package de.communardo.shared;

import com.atlassian.upm.api.license.PluginLicenseManager;

public interface LicenseAbuseDetectionService {

    boolean isAbuseDetected(PluginLicenseManager pluginLicenseManager);

    String getLicenseAbuseInfoText();

    String getLicenseAbuseContactLink(PluginLicenseManager pluginLicenseManager);
}
