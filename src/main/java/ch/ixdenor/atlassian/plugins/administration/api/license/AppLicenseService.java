package ch.ixdenor.atlassian.plugins.administration.api.license;

import com.atlassian.upm.api.license.PluginLicenseManager;

/**
 * License status of the vendor's apps, exported for the other apps.
 */
public interface AppLicenseService {

    LicenseStatus getBestMatchLicenseStatus(PluginLicenseManager appPluginLicenseManager);

    LicenseStatus getSingleAppLicenseStatus(PluginLicenseManager pluginLicenseManager);
}
