// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin;

import java.util.Collection;
import java.util.List;

public interface Plugin {

    String getKey();

    String getName();

    PluginInformation getPluginInformation();

    PluginState getPluginState();

    Collection<ModuleDescriptor<?>> getModuleDescriptors();

    <M> List<ModuleDescriptor<M>> getModuleDescriptorsByModuleClass(Class<M> moduleClass);
}
