package ch.ixdenor.atlassian.plugins.administration.api.audit;

import com.atlassian.upm.api.license.PluginLicenseManager;

/**
 * Audit log of the vendor's apps, exported for the other apps.
 */
public interface AuditLogger {

    void log(PluginLicenseManager pluginLicenseManager, String message);

    void logSetting(PluginLicenseManager pluginLicenseManager, String settingKey, Object from, Object to);
}
