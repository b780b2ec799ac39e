/*
 * The Confluence variant of the platform information service, exported to the plugin system, adds
 * macro usage counts to the shared app info. addAppSpecificInfo first writes the general fields,
 * then runs one content search per enabled macro that the app provides. Each search is built by
 * reflection, trying a ContentSearch constructor that takes a search filter and then one without
 * it. Each count is then stored under the macro's name.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;

import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.DefaultSearchResults;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.atlassian.plugin.spring.scanner.annotation.component.ConfluenceComponent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The type Confluence plugin info service.
 */
@ExportAsService({PlatformInformationService.class})
@ConfluenceComponent
public class ConfluencePlatformInformationServiceImpl extends AbstractPlatformInformationService implements PlatformInformationService {

    // Used only to count macro usages.
    private final SearchManager searchManager;

    /**
     * Instantiates a new Confluence plugin info service.
     *
     * @param searchManager         the search manager
     * @param pluginAccessor        the plugin accessor
     * @param applicationProperties the application properties
     * @param darkFeatureManager    the dark feature manager
     * @param userManager           the user manager
     * @param licenseHandler        the license handler
     * @param pluginMetadataManager the plugin metadata manager
     */
    @Autowired
    public ConfluencePlatformInformationServiceImpl(@ConfluenceImport SearchManager searchManager, @ComponentImport PluginAccessor pluginAccessor, @ComponentImport ApplicationProperties applicationProperties, @ComponentImport DarkFeatureManager darkFeatureManager, @ComponentImport UserManager userManager, @ComponentImport LicenseHandler licenseHandler, @ComponentImport PluginMetadataManager pluginMetadataManager) {
        // The shared services go to the base class; only the search manager is kept here.
        super(pluginAccessor, applicationProperties, darkFeatureManager, userManager, licenseHandler, pluginMetadataManager);
        this.searchManager = searchManager;
    }

    @Override
    public void addAppSpecificInfo(Map<String, Object> info, PluginLicenseManager pluginLicenseManager, SupportProvider provider) {
        // The general fields are written first, then the macro map. The "macros" key is added only
        // when at least one enabled macro was counted.
        addGeneralAppInfo(info, pluginLicenseManager, provider);

        // Macros are looked up by the licence manager's plugin key, not by the provider's app key
        // used for the general fields.
        final Map<String, Object> appMacroUsage = getAppMacroUsage(pluginLicenseManager.getPluginKey());
        if (!appMacroUsage.isEmpty()) {
            info.put("macros", appMacroUsage);
        }
    }

    // Maps each enabled macro's name to its search count. The value stored is
    // getUnfilteredResultsCount, not the size of the page of at most 10 results requested.
    private Map<String, Object> getAppMacroUsage(final String appKey) {

        final Map<String, Object> macroMap = new HashMap<>();

        // Newest-modified results come first; with the limit of 10 this only decides which results
        // are fetched, not the count recorded.
        final ModifiedSort sort = new ModifiedSort(SearchSort.Order.DESCENDING);

        final Plugin plugin = pluginAccessor.getPlugin(appKey);

        // Only module descriptors whose module class is Macro are considered.
        final List<ModuleDescriptor<Macro>> macros = plugin.getModuleDescriptorsByModuleClass(Macro.class);

        for (final ModuleDescriptor<Macro> macro : macros) {
            // Disabled macros are skipped and do not appear in the map at all.
            if (macro.isEnabled()) {
                final MacroUsageQuery query = new MacroUsageQuery(macro.getName());

                ContentSearch search = null;

                // the ContentSearch constructor is looked up by reflection, trying the signature with a SearchFilter first
                try {
                    // Arguments are the query, the sort, no filter, start offset 0 and limit 10.
                    // If the SearchFilter class or this constructor does not exist, the exception
                    // is swallowed and search stays null.
                    final Constructor<ContentSearch> constr = ContentSearch.class.getConstructor(SearchQuery.class, SearchSort.class, Class.forName("com.atlassian.confluence.search.v2.SearchFilter"), int.class, int.class);
                    search = constr.newInstance(query, sort, null, 0, 10);
                } catch (final Exception ignored) {
                    // ignore
                }

                // The four-argument constructor, with the same offset and limit, is tried only
                // when the filter variant could not be built.
                if (search == null) {
                    try {
                        final Constructor<ContentSearch> constr = ContentSearch.class.getConstructor(SearchQuery.class, SearchSort.class, int.class, int.class);
                        search = constr.newInstance(query, sort, 0, 10);
                    } catch (final Exception ignored) {
                        // ignore
                    }
                }

                SearchResults results;
                try {
                    // An InvalidSearchException is turned into an empty result with a total of 0,
                    // so the macro is still listed, with count 0.
                    results = searchManager.search(search);
                } catch (InvalidSearchException e) {
                    // invalid search, use 0 results
                    results = new DefaultSearchResults(Collections.emptyList(), 0);
                }
                // Two enabled macros with the same name share one key, and the later one
                // overwrites the earlier count.
                macroMap.put(macro.getName(), results.getUnfilteredResultsCount());
            }
        }

        return macroMap;
    }

}
