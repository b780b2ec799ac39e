// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin.osgi.external;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.hostcontainer.HostContainer;

/**
 * Knows one module type and creates a new descriptor of it through the host container.
 */
public class SingleModuleDescriptorFactory<T extends ModuleDescriptor<?>> implements ListableModuleDescriptorFactory {

    private final HostContainer hostContainer;
    private final String type;
    private final Class<T> descriptorClass;

    public SingleModuleDescriptorFactory(HostContainer hostContainer, String type, Class<T> descriptorClass) {
        this.hostContainer = hostContainer;
        this.type = type;
        this.descriptorClass = descriptorClass;
    }

    @Override
    public boolean hasModuleDescriptor(String type) {
        return this.type.equals(type);
    }

    @Override
    public ModuleDescriptor<?> getModuleDescriptor(String type) {
        return hasModuleDescriptor(type) ? hostContainer.create(descriptorClass) : null;
    }
}
