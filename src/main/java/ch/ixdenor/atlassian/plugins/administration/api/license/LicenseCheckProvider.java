package ch.ixdenor.atlassian.plugins.administration.api.license;

import com.atlassian.upm.api.license.PluginLicenseManager;

/**
 * A further license check, declared as a bv-license-checker module.
 */
public interface LicenseCheckProvider {

    /**
     * Null when the checker has no opinion on the app.
     */
    LicenseStatus getLicenseStatus(PluginLicenseManager pluginLicenseManager);

    boolean showLicenseErrors(PluginLicenseManager pluginLicenseManager);
}
