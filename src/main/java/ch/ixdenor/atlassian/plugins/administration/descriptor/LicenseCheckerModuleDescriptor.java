/*
 * Module descriptor for license-checker modules. Spring builds it as a component with the host's
 * imported module factory, and getModule instantiates the module's declared class through that
 * factory.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseCheckProvider;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseCheckerModuleDescriptor extends AbstractModuleDescriptor<LicenseCheckProvider> {

    @Autowired
    public LicenseCheckerModuleDescriptor(@ComponentImport ModuleFactory moduleFactory) {
        // The base class keeps this factory, and getModule uses it to create each checker.
        super(moduleFactory);
    }

    @Override
    public LicenseCheckProvider getModule() {
        // Builds a new checker on every call instead of caching one.
        return moduleFactory.createModule(super.moduleClassName, this);
    }
}
