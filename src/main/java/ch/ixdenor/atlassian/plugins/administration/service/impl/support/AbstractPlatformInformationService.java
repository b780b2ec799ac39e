/*
 * Collects platform and app diagnostics into plain string-keyed maps for support output. The
 * constructor stores the plugin framework, SAL and licence services, and each public method reads
 * from them on every call. The only state shared across calls is those references and two static
 * date formatters. addGeneralAppInfo fills a caller-supplied map for one support provider's app.
 * getAtlassianHostInfos and getApps build new maps describing the host instance and its
 * user-installed third-party apps. Private helpers turn disabled module descriptors, site-wide
 * dark features and log4j levels into simple values.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;
import ch.ixdenor.atlassian.plugins.administration.api.support.VelocityRenderer;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.license.MultiProductLicenseDetails;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;

/**
 * Base platform information service.
 */
public class AbstractPlatformInformationService {

    /**
     * The constant DATE_PATTERN.
     */
    protected static final String DATE_PATTERN = "dd.MM.yyyy";
    /**
     * FastDateFormat is thread-safe, so one static instance can serve concurrent requests; it
     * renders a two-digit day, a two-digit month and a four-digit year, separated by dots.
     */
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance(DATE_PATTERN);
    /**
     * Same layout plus hours and minutes on a 24-hour clock; used only for the server time.
     */
    private static final FastDateFormat DATETIME_FORMAT = FastDateFormat.getInstance("dd.MM.yyyy HH:mm");

    /**
     * The Plugin accessor.
     */
    protected final PluginAccessor pluginAccessor;

    private final ApplicationProperties applicationProperties;

    private final DarkFeatureManager darkFeatureManager;

    private final UserManager userManager;

    private final LicenseHandler licenseHandler;

    private final PluginMetadataManager pluginMetadataManager;

    /**
     * Instantiates a new Abstract platform information service.
     *
     * @param pluginAccessor        the plugin accessor
     * @param applicationProperties the application properties
     * @param darkFeatureManager    the dark feature manager
     * @param userManager           the user manager
     * @param licenseHandler        the license handler
     * @param pluginMetadataManager the plugin metadata manager
     */
    public AbstractPlatformInformationService(final PluginAccessor pluginAccessor, final ApplicationProperties applicationProperties, final DarkFeatureManager darkFeatureManager, final UserManager userManager, final LicenseHandler licenseHandler, final PluginMetadataManager pluginMetadataManager) {
        this.pluginAccessor = pluginAccessor;
        this.applicationProperties = applicationProperties;
        this.darkFeatureManager = darkFeatureManager;
        this.userManager = userManager;
        this.licenseHandler = licenseHandler;
        this.pluginMetadataManager = pluginMetadataManager;
    }

    /**
     * Gets platform id.
     *
     * @return the platform id
     */
    public String getPlatformId() {
        return applicationProperties.getPlatformId();
    }

    /**
     * Add general app info.
     *
     * @param info                the info
     * @param pluginLicenseManager the plugin license manager
     * @param provider             the provider
     */
    public void addGeneralAppInfo(final Map<String, Object> info, final PluginLicenseManager pluginLicenseManager, final SupportProvider provider) {
        // The provider's app key must name an installed plugin, because the plugin's information
        // is read on the next lines to get the version.
        final Plugin plugin = pluginAccessor.getPlugin(provider.getAppKey());
        info.put("key", provider.getAppKey());
        info.put("version", plugin.getPluginInformation().getVersion());

        // The logger level and package are written as a pair, and only when the provider names a
        // non-blank package; otherwise neither key appears.
        if (StringUtils.isNotBlank(provider.getLoggerPackage())) {
            info.put("loggerLevel", getLoggerLevel(provider.getLoggerPackage()));
            info.put("loggerPackage", provider.getLoggerPackage());
        }

        // Licence keys appear only when a licence is present. SEN falls back to an empty string
        // when the licence has no entitlement number, and the expiry date is converted to
        // java.util.Date so the shared formatter can render it.
        final Option<PluginLicense> license = pluginLicenseManager.getLicense();
        if (license.isDefined()) {
            final PluginLicense pluginLicense = license.get();
            info.put("SEN", pluginLicense.getSupportEntitlementNumber().getOrElse(""));
            if (pluginLicense.getExpiryDate().isDefined()) {
                info.put("licenseExpiryDate", DATE_FORMAT.format(pluginLicense.getExpiryDate().get().toDate()));
            }
            info.put("licenseIsMaintenanceExpired", pluginLicense.isMaintenanceExpired());
            info.put("licenseIsValid", pluginLicense.isValid());
            info.put("licenseIsEvaluation", pluginLicense.isEvaluation());
            // The partner name is written only when the licence records a partner.
            if (pluginLicense.getPartner().isDefined()) {
                info.put("licensePartner", pluginLicense.getPartner().get().getName());
            }
        }
    }

    /**
     * Gets atlassian host infos.
     *
     * @return the atlassian host infos
     */
    public Map<String, Object> getAtlassianHostInfos() {
        // A new map is built on each call and handed to the caller, so nothing here is shared
        // between requests.
        final Map<String, Object> hostInfo = new HashMap<>();

        // The user entry exists only while a logged-in user is making the request; anonymous or
        // background calls leave it out.
        if (userManager.getRemoteUser() != null) {
            hostInfo.put("user", userManager.getRemoteUser().getUsername());
        }
        // The current time of this JVM, rendered with the day-month-year hour:minute formatter.
        hostInfo.put("serverTime", DATETIME_FORMAT.format(new Date()));
        hostInfo.put("version", applicationProperties.getVersion());
        hostInfo.put("baseUrl", applicationProperties.getBaseUrl(UrlMode.ABSOLUTE));

        // The home directory is written as an absolute path, and only when the application reports
        // one.
        if (applicationProperties.getHomeDirectory() != null) {
            hostInfo.put("homeDirectory", applicationProperties.getHomeDirectory().getAbsolutePath());
        }

        hostInfo.put("serverId", licenseHandler.getServerId());
        hostInfo.put("darkFeatures", getSiteEnabledDarkFeatures());

        // Each product licence becomes its own map. The maintenance expiry is added only when it
        // is non-null, and no licences yields an empty list under "licenses".
        final List<Map<String, Object>> licenses = new ArrayList<>();
        final Collection<MultiProductLicenseDetails> allProductLicenses = licenseHandler.getAllProductLicenses();
        for (final MultiProductLicenseDetails license : allProductLicenses) {
            final HashMap<String, Object> jsonLicense = new HashMap<>();
            jsonLicense.put("description", license.getDescription());
            jsonLicense.put("organisation", license.getOrganisationName());
            jsonLicense.put("licenseType", license.getLicenseTypeName());
            if (license.getMaintenanceExpiryDate() != null) {
                jsonLicense.put("expiryDate", DATE_FORMAT.format(license.getMaintenanceExpiryDate()));
            }
            licenses.add(jsonLicense);
        }

        hostInfo.put("licenses", licenses);
        return hostInfo;
    }

    /**
     * Gets apps.
     *
     * @return the apps
     */
    public List<Map<String, Object>> getApps() {
        // Returns one map per matching plugin, in the order the plugin accessor lists them.
        final List<Map<String, Object>> pluginInfo = new ArrayList<>();
        final Collection<Plugin> installedPlugins = pluginAccessor.getPlugins();
        for (final Plugin app : installedPlugins) {
            // Keeps only user-installed plugins with a vendor name that does not contain
            // "Atlassian". The check is case-sensitive, so a vendor "Atlassian Labs" is dropped,
            // "atlassian labs" is kept, and a null vendor is dropped.
            if (pluginMetadataManager.isUserInstalled(app) && app.getPluginInformation().getVendorName() != null && !app.getPluginInformation().getVendorName().contains("Atlassian")) {
                final HashMap<String, Object> plugin = new HashMap<>();
                plugin.put("name", app.getName());
                plugin.put("appKey", app.getKey());
                plugin.put("version", app.getPluginInformation().getVersion());
                // The plugin state is stored as its toString text so that the map holds only
                // simple values.
                plugin.put("state", app.getPluginState().toString());
                plugin.put("vendor", app.getPluginInformation().getVendorName());

                // Disabled modules are listed only for apps whose vendor name contains "ixdenor
                // ag".
                if (app.getPluginInformation().getVendorName().contains("ixdenor ag")) {
                    // The list is empty, not absent, when every module of such an app is enabled.
                    plugin.put("disabledModules", getDisabledModules(app.getModuleDescriptors()));
                }

                pluginInfo.add(plugin);
            }
        }
        return pluginInfo;
    }

    /**
     * Keeps only descriptors that report themselves as not enabled and maps each to its key, name
     * and description, in the collection's iteration order; an empty input gives an empty list.
     */
    private List<Map<String, Object>> getDisabledModules(Collection<ModuleDescriptor<?>> moduleDescriptors) {
        return moduleDescriptors.stream()
                .filter(moduleDescriptor -> !moduleDescriptor.isEnabled())
                .map(moduleDescriptor -> {
                    var map = new HashMap<String, Object>();
                    map.put("moduleKey", moduleDescriptor.getKey());
                    map.put("moduleName", moduleDescriptor.getName());
                    map.put("moduleDescription", moduleDescriptor.getDescription());
                    return map;
                })
                .collect(Collectors.toList());
    }

    private Set<String> getSiteEnabledDarkFeatures() {
        // Only features switched on for all users are reported; features enabled for individual
        // users are not included.
        return darkFeatureManager.getFeaturesEnabledForAllUsers().getFeatureKeys();
    }

    /**
     * Returns the package logger's explicitly set level if it has one, else the root logger's
     * level, else an empty string. log4j's getLevel ignores inherited levels, so a level set only
     * on a parent package such as "a.b" for "a.b.c" falls through to the root level.
     */
    private String getLoggerLevel(final String loggerPackage) {
        if (StringUtils.isNotBlank(loggerPackage)) {
            final Logger logger = Logger.getLogger(loggerPackage);
            if (logger != null && logger.getLevel() != null) {
                return logger.getLevel().toString();
            }

            final Logger rootLogger = Logger.getRootLogger();
            if (rootLogger != null && rootLogger.getLevel() != null) {
                return rootLogger.getLevel().toString();
            }
        }

        return "";
    }

    /**
     * Gets velocity renderer.
     *
     * @param provider the provider
     * @return the velocity renderer
     */
    public VelocityRenderer getVelocityRenderer(final SupportProvider provider) {
        // Creates a new renderer for the given provider on each call; nothing is cached.
        return new VelocityRendererImpl(provider);
    }

}
