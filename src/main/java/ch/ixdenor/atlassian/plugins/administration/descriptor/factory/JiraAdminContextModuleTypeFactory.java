/*
 * Registers the "bv-jira-admin-context" module type, so that matching plugin descriptor elements
 * are built as JiraAdminContextModuleDescriptor instances. Spring scanning picks it up as a
 * component and exports it to the plugin framework as a ListableModuleDescriptorFactory.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor.factory;

import ch.ixdenor.atlassian.plugins.administration.descriptor.JiraAdminContextModuleDescriptor;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ModuleType(ListableModuleDescriptorFactory.class)
public class JiraAdminContextModuleTypeFactory extends SingleModuleDescriptorFactory<JiraAdminContextModuleDescriptor> {
    @Autowired
    public JiraAdminContextModuleTypeFactory(final HostContainer hostContainer) {
        // The type key is the element name that plugin descriptors use. Changing it breaks every
        // descriptor that still uses the old name.
        super(hostContainer, "bv-jira-admin-context", JiraAdminContextModuleDescriptor.class);
    }
}
