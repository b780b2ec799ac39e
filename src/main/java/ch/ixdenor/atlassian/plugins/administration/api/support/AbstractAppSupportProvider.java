package ch.ixdenor.atlassian.plugins.administration.api.support;

import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Map;

/**
 * Base of an app's support provider: the app is the one the license manager belongs to.
 */
public abstract class AbstractAppSupportProvider implements SupportProvider {

    protected final PluginLicenseManager pluginLicenseManager;

    protected final PlatformInformationService platformInformationService;

    protected AbstractAppSupportProvider(PluginLicenseManager pluginLicenseManager, PlatformInformationService platformInformationService) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.platformInformationService = platformInformationService;
    }

    @Override
    public String getAppKey() {
        return pluginLicenseManager.getPluginKey();
    }

    /**
     * The platform adds the general app info first, then the app adds its own.
     */
    @Override
    public void enhanceInfo(Map<String, Object> info) {
        platformInformationService.addAppSpecificInfo(info, pluginLicenseManager, this);
        enhanceAppInfo(info);
    }

    public abstract void enhanceAppInfo(Map<String, Object> appInfoConfigs);
}
