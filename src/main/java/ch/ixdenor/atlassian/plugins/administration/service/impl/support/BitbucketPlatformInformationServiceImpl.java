/*
 * Supplies the PlatformInformationService for Bitbucket hosts. Its constructor imports six host
 * components and forwards them unchanged to AbstractPlatformInformationService, and its product
 * hook contributes nothing extra to the information map.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.atlassian.plugin.spring.scanner.annotation.component.BitbucketComponent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Map;

/**
 * BitbucketComponent makes Spring Scanner instantiate this bean only inside Bitbucket, while
 * ExportAsService exposes it to other plugins as a PlatformInformationService.
 */
@ExportAsService({PlatformInformationService.class})
@BitbucketComponent
public class BitbucketPlatformInformationServiceImpl extends AbstractPlatformInformationService
		implements PlatformInformationService {
	// Each @ComponentImport value is passed positionally to super, so the parameter order here
	// must match the base constructor's order.
	public BitbucketPlatformInformationServiceImpl(@ComponentImport PluginAccessor pluginAccessor,
			@ComponentImport ApplicationProperties applicationProperties,
			@ComponentImport DarkFeatureManager darkFeatureManager,
			@ComponentImport UserManager userManager, @ComponentImport LicenseHandler licenseHandler,
			@ComponentImport PluginMetadataManager pluginMetadataManager) {
		super(pluginAccessor, applicationProperties, darkFeatureManager, userManager,
				licenseHandler, pluginMetadataManager);
	}

	// Empty body: no Bitbucket-specific keys are written to info, and pluginLicenseManager and
	// provider are never read.
	@Override
	public void addAppSpecificInfo(Map<String, Object> info,
			PluginLicenseManager pluginLicenseManager, SupportProvider provider) {
	}
}
