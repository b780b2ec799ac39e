// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

import org.dom4j.Element;

/**
 * Reads the common attributes of a module element: key, name, class and description.
 */
public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T> {

    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private Plugin plugin;
    private String key;
    private String name;
    private String description;
    private boolean enabled;

    protected AbstractModuleDescriptor(ModuleFactory moduleFactory) {
        this.moduleFactory = moduleFactory;
    }

    /**
     * The stub's init reads only the key, name, class and description, while the real descriptor's
     * init also reads the i18n name key, the params and the resources.
     */
    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException {
        this.plugin = plugin;
        this.key = element.attributeValue("key");
        if (key == null) {
            throw new PluginParseException("Module of " + plugin.getKey() + " has no key");
        }
        this.name = element.attributeValue("name");
        this.moduleClassName = element.attributeValue("class");
        Element descriptionElement = element.element("description");
        this.description = descriptionElement != null ? descriptionElement.getTextTrim() : null;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getCompleteKey() {
        return getPluginKey() + ":" + key;
    }

    @Override
    public String getPluginKey() {
        return plugin.getKey();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void enabled() {
        this.enabled = true;
    }
}
