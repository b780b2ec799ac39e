/*
 * Jira's implementation of the platform facts service. The constructor passes the host components
 * to the shared base class, which holds them. For app-specific info, it adds only the general app
 * entries. As the support test shows, these are the app key and version, plus SEN, expiry date,
 * validity, evaluation, maintenance and partner entries when the app has a license.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Map;

/**
 * Created by Spring Scanner only inside Jira and exported as an OSGi service under
 * PlatformInformationService alone.
 */
@ExportAsService({PlatformInformationService.class})
@JiraComponent
public class JiraPlatformInformationServiceImpl extends AbstractPlatformInformationService
		implements PlatformInformationService {

	public JiraPlatformInformationServiceImpl(@ComponentImport PluginAccessor pluginAccessor,
			@ComponentImport ApplicationProperties applicationProperties,
			@ComponentImport DarkFeatureManager darkFeatureManager,
			@ComponentImport UserManager userManager, @ComponentImport LicenseHandler licenseHandler,
			@ComponentImport PluginMetadataManager pluginMetadataManager) {
		// The support test builds this with nulls for the last four components, and
		// addAppSpecificInfo still works, so that path needs only the accessor and the properties.
		super(pluginAccessor, applicationProperties, darkFeatureManager, userManager,
				licenseHandler, pluginMetadataManager);
	}

	// Jira adds the general app info and nothing of its own.
	@Override
	public void addAppSpecificInfo(Map<String, Object> info,
			PluginLicenseManager pluginLicenseManager, SupportProvider provider) {
		// The key comes from the provider and the version from the plugin found under that key.
		// The manager adds only license entries, so with no license just key and version are
		// added, and no macro counts as in the Confluence variant.
		addGeneralAppInfo(info, pluginLicenseManager, provider);
	}
}
