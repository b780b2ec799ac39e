package ch.ixdenor.atlassian.plugins.administration.rest;

import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import java.util.HashMap;

/**
 * The support info of one app; its support provider may add more entries.
 */
public class AppInfoModel extends HashMap<String, Object> {

    /**
     * Key, name, version and credits of the module's app, and the logo URL built from the base URL
     * and the module's complete key.
     */
    public static AppInfoModel fromModule(SupportModuleDescriptor descriptor, ApplicationProperties applicationProperties) {
        Plugin plugin = descriptor.getPlugin();
        AppInfoModel model = new AppInfoModel();
        model.put("key", plugin.getKey());
        model.put("name", plugin.getName());
        model.put("version", plugin.getPluginInformation().getVersion());
        model.put("credits", descriptor.getCredits());
        model.put("logoUrl", applicationProperties.getBaseUrl(UrlMode.ABSOLUTE) + "/download/resources/" + descriptor.getCompleteKey() + "/app-logo.png");
        return model;
    }
}
