/*
 * Stores and reads string properties in the host's global plugin settings. The key is appKey
 * followed directly by name, and sanitizeKey requires it to begin with a fixed namespace prefix. A
 * key outside the prefix is rejected before the settings are touched.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import ch.ixdenor.atlassian.plugins.administration.service.AppPropertyService;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AppPropertyServiceImpl implements AppPropertyService {

    private final String BVNAMESPACE = "ch.ixdenor.atlassian.plugins";
    private final PluginSettingsFactory pluginSettingsFactory;

    @Autowired
    public AppPropertyServiceImpl(@ComponentImport PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
    }

    /**
     * Throws IllegalArgumentException, with no message, for a null key or any key that does not
     * start with the prefix. A null appKey with name "x" gives "nullx", which fails the prefix
     * test.
     */
    private String sanitizeKey(String key) {
        if (key != null && key.length() >= BVNAMESPACE.length() && key.startsWith(BVNAMESPACE))
            return key;
        else
            throw new IllegalArgumentException();
    }


    /**
     * The stored key is appKey and name joined with no separator. For example,
     * "ch.ixdenor.atlassian.plugins.x" and "mode" give "ch.ixdenor.atlassian.plugins.xmode",
     * so appKey itself must carry the prefix.
     */
    @Override
    public void writeProperty(String appKey, String name, String value) {
        pluginSettingsFactory.createGlobalSettings().put(sanitizeKey(appKey + name), value);
    }

    @Override
    public String readProperty(String appKey, String name) {
        // The stored value is cast to String, so a value of another type under the same key would
        // throw ClassCastException.
        return (String) pluginSettingsFactory.createGlobalSettings().get(sanitizeKey(appKey + name));
    }
}
