/*
 * Checks support behaviour across SupportServiceImpl, StorageFormatReportService and the Bamboo,
 * Jira and Confluence platform services. It covers which descriptors apply to the platform and
 * which apps get listed. It also covers which license and macro entries are added to app info, and
 * the order and content of the support zip's entries. The helpers at the bottom build mocked
 * descriptors, modules and plugins that share the accessor and metadata mocks.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;
import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.StorageFormatReportService;

import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.search.v2.DefaultSearchResults;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.PluginState;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.Partner;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class SupportRulesTest {

    private final PluginAccessor accessor = mock(PluginAccessor.class);
    private final ApplicationProperties props = mock(ApplicationProperties.class);
    /**
     * Answers the user-installed question for each mocked plugin.
     */
    private final PluginMetadataManager metadata = mock(PluginMetadataManager.class);

    @Test
    void joinsNonBlankReportsOfPlatformDescriptors() {
        // Descriptors with no platform apply everywhere; conf applies on conf and jira is skipped.
        // The whitespace-only report is dropped, and the rest join in list order with no
        // separator: a, c, b gives acb.
        var all = List.of(descriptor(null, "a"), descriptor("conf", "c"), descriptor(null, " "), descriptor("jira", "x"), descriptor(null, "b"));
        when(accessor.getEnabledModuleDescriptorsByClass(SupportModuleDescriptor.class)).thenReturn(all);
        when(props.getPlatformId()).thenReturn("conf");
        // No platform service is passed, since reports need none.
        assertEquals("acb", new StorageFormatReportService(new SupportServiceImpl(accessor, props, null)).getStorageFormatReport());
    }

    @Test
    void listsThirdPartyAppsWithOwnDisabledModules() {
        // Module names are the upper-cased keys, and descriptions are the key plus an exclamation
        // mark.
        ModuleDescriptor<?> on = module("on", true), off = module("off", false);
        var own = plugin("own", "ixdenor ag", true);
        when(own.getModuleDescriptors()).thenReturn(List.of(on, off));
        // Only user-installed apps from vendors other than Atlassian are listed; the app with no
        // vendor and the system app are left out.
        var all = List.of(own, plugin("ext", "Other", true), plugin("atl", "Atlassian", true), plugin("anon", null, true),
                plugin("system", "Other", false));
        when(accessor.getPlugins()).thenReturn(all);
        // disabledModules appears for own and lists only its disabled module. ext has no modules
        // stubbed and gets no such key.
        assertEquals(List.of(Map.of("name", "OWN", "appKey", "own", "version", "1.0", "state", "ENABLED", "vendor", "ixdenor ag",
                "disabledModules", List.of(Map.of("moduleKey", "off", "moduleName", "OFF", "moduleDescription", "off!"))),
                Map.of("name", "EXT", "appKey", "ext", "version", "1.0", "state", "ENABLED", "vendor", "Other")),
                new BambooPlatformInformationServiceImpl(accessor, props, null, null, null, metadata).getApps());
    }

    @Test
    void addsLicenseAndMacroUsageInfo() throws Exception {
        // Registers my.app at version 1.0 so the general info can find the plugin.
        plugin("my.app", "V", true);
        var manager = mock(PluginLicenseManager.class);
        var info = new HashMap<String, Object>();
        var license = mock(PluginLicense.class);
        when(license.getSupportEntitlementNumber()).thenReturn(Option.some("S-1"));
        when(license.getExpiryDate()).thenReturn(Option.some(new DateTime(2030, 1, 31, 12, 0)));
        when(license.getPartner()).thenReturn(Option.some((Partner) () -> "P"));
        when(license.isValid()).thenReturn(true);
        when(license.isMaintenanceExpired()).thenReturn(true);
        when(manager.getLicense()).thenReturn(Option.some(license));
        // The manager's plugin key is not stubbed here, so key my.app must come from the provider.
        var provider = descriptor(null, "my.app").getModule();
        var jira = new JiraPlatformInformationServiceImpl(accessor, props, null, null, null, null);
        jira.addAppSpecificInfo(info, manager, provider);
        // With a license, the info gets the SEN, the expiry as dd.MM.yyyy, the validity,
        // evaluation and maintenance flags, and the partner name.
        assertEquals(Map.of("key", "my.app", "version", "1.0", "SEN", "S-1", "licenseExpiryDate", "31.01.2030", "licenseIsValid", true,
                "licenseIsEvaluation", false, "licenseIsMaintenanceExpired", true, "licensePartner", "P"), info);
        when(manager.getLicense()).thenReturn(Option.none());
        info.clear();
        jira.addAppSpecificInfo(info, manager, provider);
        // Without a license only key and version remain.
        assertEquals(Map.of("key", "my.app", "version", "1.0"), info);

        ModuleDescriptor<Macro> on = module("on", true), off = module("off", false);
        // One enabled and one disabled macro module. The macros come from the manager's plugin
        // key, not the provider's.
        when(plugin("macros", "V", true).getModuleDescriptorsByModuleClass(Macro.class)).thenReturn(List.of(on, off));
        when(manager.getPluginKey()).thenReturn("macros");
        var search = mock(SearchManager.class);
        // The search reports a total of seven results for the enabled macro.
        when(search.search(any())).thenReturn(new DefaultSearchResults(List.of(), 7));
        var confluence = new ConfluencePlatformInformationServiceImpl(search, accessor, props, null, null, null, null);
        confluence.addAppSpecificInfo(info, manager, provider);
        // Counts are keyed by macro module name, and only enabled modules are counted.
        assertEquals(Map.of("ON", 7), info.get("macros"));
        when(search.search(any())).thenThrow(InvalidSearchException.class);
        confluence.addAppSpecificInfo(info, manager, provider);
        // A failing search counts as zero instead of aborting.
        assertEquals(Map.of("ON", 0), info.get("macros"));
        when(on.isEnabled()).thenReturn(false);
        info.clear();
        confluence.addAppSpecificInfo(info, manager, provider);
        // With no enabled macro, the macros entry is left out entirely.
        assertEquals(Map.of("key", "my.app", "version", "1.0"), info);
    }

    @Test
    void writesHostAndAppEntriesIntoZip() throws Exception {
        // The descriptor whose app key is conf is treated as the host provider.
        var all = List.of(descriptor(null, "my.app"), descriptor(null, "conf"));
        when(accessor.getEnabledModuleDescriptorsByClass(SupportModuleDescriptor.class)).thenReturn(all);
        when(props.getDisplayName()).thenReturn("Confluence");
        var platform = mock(PlatformInformationService.class);
        when(platform.getAtlassianHostInfos()).thenReturn(new HashMap<>(Map.of("version", "8")));
        // The apps list holds a single empty app map.
        when(platform.getApps()).thenReturn(List.of(Map.of()));

        var bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, which the reader below needs.
        try (var zip = new ZipOutputStream(bytes)) {
            new SupportServiceImpl(accessor, props, platform).writeSupportZip(zip);
        }
        var entries = new ArrayList<>();
        try (var zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            for (var entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Each entry is parsed as JSON and paired with its name.
                entries.add(Map.entry(entry.getName(), new ObjectMapper().readValue(zip.readAllBytes(), Object.class)));
            }
        }
        // The host file comes first, named from the lower-cased display name, with host infos plus
        // the host provider's addition. apps.json follows, then one file per app key.
        assertEquals(List.of(Map.entry("confluence.json", Map.of("version", "8", "app", "conf")), Map.entry("apps.json", List.of(Map.of())),
                Map.entry("my.app.json", Map.of("app", "my.app"))), entries);
    }

    /**
     * Mocked provider that puts app=key into the info map and returns the key as its report; a
     * null platform means every platform.
     */
    private SupportModuleDescriptor descriptor(String platform, String key) {
        var provider = mock(SupportProvider.class);
        when(provider.getAppKey()).thenReturn(key);
        doAnswer(inv -> inv.<Map<String, Object>>getArgument(0).put("app", key)).when(provider).enhanceInfo(any());
        when(provider.getStorageFormatReport(any())).thenReturn(key);
        var descriptor = mock(SupportModuleDescriptor.class);
        when(descriptor.getPlatformId()).thenReturn(platform);
        when(descriptor.getModule()).thenReturn(provider);
        return descriptor;
    }

    @SuppressWarnings("unchecked")
    private <M> ModuleDescriptor<M> module(String key, boolean enabled) {
        ModuleDescriptor<M> module = mock(ModuleDescriptor.class);
        when(module.getKey()).thenReturn(key);
        when(module.getName()).thenReturn(key.toUpperCase());
        when(module.getDescription()).thenReturn(key + "!");
        when(module.isEnabled()).thenReturn(enabled);
        return module;
    }

    /**
     * Plugin mock at version 1.0 and state ENABLED, named by its upper-cased key and registered
     * under that key in the accessor and the metadata mock.
     */
    private Plugin plugin(String key, String vendor, boolean userInstalled) {
        var plugin = mock(Plugin.class);
        var info = new PluginInformation();
        info.setVersion("1.0");
        info.setVendorName(vendor);
        when(plugin.getKey()).thenReturn(key);
        when(plugin.getName()).thenReturn(key.toUpperCase());
        when(plugin.getPluginInformation()).thenReturn(info);
        when(plugin.getPluginState()).thenReturn(PluginState.ENABLED);
        when(metadata.isUserInstalled(plugin)).thenReturn(userInstalled);
        when(accessor.getPlugin(key)).thenReturn(plugin);
        return plugin;
    }
}
