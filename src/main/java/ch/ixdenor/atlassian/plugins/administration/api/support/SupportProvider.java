package ch.ixdenor.atlassian.plugins.administration.api.support;

import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * Support information of one app or of the host platform, declared as a bv-support-provider module.
 */
public interface SupportProvider {

    /**
     * The plugin key of the app, or the platform id ("conf", "jira", ...) for a host provider.
     */
    String getAppKey();

    /**
     * The package whose logger level is reported, or null for none.
     */
    String getLoggerPackage();

    void enhanceInfo(Map<String, Object> info);

    String getStorageFormatReport(Map<String, Object> params);

    void enhanceZipFile(ZipOutputStream zipOutputStream);
}
