// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin.osgi.external;

import com.atlassian.plugin.ModuleDescriptor;

public interface ListableModuleDescriptorFactory {

    boolean hasModuleDescriptor(String type);

    ModuleDescriptor<?> getModuleDescriptor(String type);
}
