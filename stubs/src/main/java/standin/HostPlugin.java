// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.PluginState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.ResolvableType;

/**
 * A plug-in loaded from its atlassian-plugin.xml, with the descriptors of its modules.
 */
class HostPlugin implements Plugin {

    private final String key;
    private final String name;
    private final PluginInformation pluginInformation;
    final List<ModuleDescriptor<?>> moduleDescriptors = new ArrayList<>();

    HostPlugin(String key, String name, PluginInformation pluginInformation) {
        this.key = key;
        this.name = name;
        this.pluginInformation = pluginInformation;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PluginInformation getPluginInformation() {
        return pluginInformation;
    }

    @Override
    public PluginState getPluginState() {
        return PluginState.ENABLED;
    }

    @Override
    public Collection<ModuleDescriptor<?>> getModuleDescriptors() {
        return moduleDescriptors;
    }

    /**
     * The descriptors whose declared module type is the class or one of its subtypes.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <M> List<ModuleDescriptor<M>> getModuleDescriptorsByModuleClass(Class<M> moduleClass) {
        return moduleDescriptors.stream()
                .filter(d -> {
                    Class<?> type = ResolvableType.forClass(d.getClass()).as(ModuleDescriptor.class).resolveGeneric(0);
                    return type != null && moduleClass.isAssignableFrom(type);
                })
                .map(d -> (ModuleDescriptor<M>) d)
                .collect(Collectors.toList());
    }
}
