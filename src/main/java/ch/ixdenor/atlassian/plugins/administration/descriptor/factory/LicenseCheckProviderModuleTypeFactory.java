/*
 * Registers the "bv-license-checker" module type, so that plugin descriptor elements with that
 * name are parsed into LicenseCheckerModuleDescriptor objects. It is exported as a
 * ListableModuleDescriptorFactory, so the plugin framework can list it among the available module
 * types.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor.factory;

import ch.ixdenor.atlassian.plugins.administration.descriptor.LicenseCheckerModuleDescriptor;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ModuleType(ListableModuleDescriptorFactory.class)
public class LicenseCheckProviderModuleTypeFactory extends SingleModuleDescriptorFactory<LicenseCheckerModuleDescriptor> {
    @Autowired
    public LicenseCheckProviderModuleTypeFactory(final HostContainer hostContainer) {
        // The host container instantiates the descriptor class for each matching element. The key
        // must stay in sync with the element name in plugin descriptors.
        super(hostContainer, "bv-license-checker", LicenseCheckerModuleDescriptor.class);
    }
}
