// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin.module;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleFactory {

    <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor);
}
