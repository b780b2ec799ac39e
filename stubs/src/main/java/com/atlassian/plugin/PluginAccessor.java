// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin;

import java.util.Collection;
import java.util.List;

public interface PluginAccessor {

    Plugin getPlugin(String key);

    Collection<Plugin> getPlugins();

    Collection<Plugin> getEnabledPlugins();

    boolean isPluginEnabled(String key);

    <D extends ModuleDescriptor<?>> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClass);
}
