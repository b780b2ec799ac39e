package ch.ixdenor.atlassian.plugins.administration.api.support;

import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.List;
import java.util.Map;

/**
 * Facts of the running host platform; each product has its own implementation.
 */
public interface PlatformInformationService {

    String getPlatformId();

    void addAppSpecificInfo(Map<String, Object> info, PluginLicenseManager pluginLicenseManager, SupportProvider provider);

    Map<String, Object> getAtlassianHostInfos();

    List<Map<String, Object>> getApps();
}
