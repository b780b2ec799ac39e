// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * The loaded plug-ins, and the creation of module classes by autowiring them from the host's
 * Spring context.
 */
class HostPlugins implements PluginAccessor, PluginMetadataManager, ModuleFactory, HostContainer {

    final Map<String, HostPlugin> plugins = new ConcurrentHashMap<>();
    private AutowireCapableBeanFactory beanFactory;

    void setBeanFactory(AutowireCapableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }

    @Override
    public Collection<Plugin> getPlugins() {
        return List.copyOf(plugins.values());
    }

    /**
     * Every loaded plug-in is enabled.
     */
    @Override
    public Collection<Plugin> getEnabledPlugins() {
        return getPlugins();
    }

    @Override
    public boolean isPluginEnabled(String key) {
        return plugins.containsKey(key);
    }

    @Override
    public <D extends ModuleDescriptor<?>> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClass) {
        return plugins.values().stream()
                .flatMap(p -> p.moduleDescriptors.stream())
                .filter(d -> descriptorClass.isInstance(d) && d.isEnabled())
                .map(descriptorClass::cast)
                .collect(Collectors.toList());
    }

    /**
     * Every plug-in the host loaded was installed into it, none is part of the host.
     */
    @Override
    public boolean isUserInstalled(Plugin plugin) {
        return plugins.containsKey(plugin.getKey());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor) {
        try {
            return (T) create(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No module class " + name + " for " + moduleDescriptor.getCompleteKey(), e);
        }
    }

    @Override
    public <T> T create(Class<T> moduleClass) {
        return beanFactory.createBean(moduleClass);
    }
}
