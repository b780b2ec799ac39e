/*
 * Registers the "bv-support-provider" module type, so that plugin descriptor elements with this
 * name become SupportModuleDescriptor instances. The @ModuleType annotation makes the factory
 * visible to the plugin framework as a ListableModuleDescriptorFactory.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor.factory;

import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ModuleType(ListableModuleDescriptorFactory.class)
public class SupportProviderModuleTypeFactory extends SingleModuleDescriptorFactory<SupportModuleDescriptor> {
    @Autowired
    public SupportProviderModuleTypeFactory(final HostContainer hostContainer) {
        // Plugins that declare support modules must use exactly this element name, or their
        // modules are not recognized.
        super(hostContainer, "bv-support-provider", SupportModuleDescriptor.class);
    }
}
