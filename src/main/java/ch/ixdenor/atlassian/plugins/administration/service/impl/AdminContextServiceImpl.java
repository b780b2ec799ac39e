/*
 * Resolves an AdminContext for a key by scanning the enabled AdminContextModuleDescriptor modules
 * for one whose key matches, ignoring case. It then lays request values from a context map over a
 * new copy of that module's context. Values in the map may be plain strings or AnnotatedValue
 * wrappers; getContextValue unwraps both and treats anything else as unset. Separately, isAUI9
 * compares the host build number against a fixed threshold.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import ch.ixdenor.atlassian.plugins.administration.descriptor.AdminContext;
import ch.ixdenor.atlassian.plugins.administration.descriptor.AdminContextModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.AdminContextService;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.velocity.htmlsafe.introspection.AnnotatedValue;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class AdminContextServiceImpl implements AdminContextService {

    private final PluginAccessor pluginAccessor;

    private final ApplicationProperties applicationProperties;

    @Autowired
    public AdminContextServiceImpl(@ComponentImport PluginAccessor pluginAccessor,
                                   @ComponentImport ApplicationProperties applicationProperties) {
        this.pluginAccessor = pluginAccessor;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public AdminContext getAdminContext(String key, Map<String, Object> context) {

        // Modules are scanned on every call. The first enabled module whose key matches wins, and
        // later modules with the same key are never reached.
        List<AdminContextModuleDescriptor> modules = pluginAccessor.getEnabledModuleDescriptorsByClass(AdminContextModuleDescriptor.class);
        for (AdminContextModuleDescriptor module : modules) {

            log.debug("key= " + key + ", module=" + module.getKey() + ", context=" + context);

            // The comparison ignores case, so key "Foo" matches a module key "foo". A null key
            // matches only a null module key.
            if (StringUtils.equalsIgnoreCase(module.getKey(), key)) {
                AdminContext original = module.getModule();
                // if context is empty, return original
                if (context == null || context.isEmpty()) {
                    // The module's own object is returned here, not a copy, so callers must not
                    // modify it.
                    return original;
                }
                // if a context variable is set, use it rather than the original

                AdminContext specific = new AdminContext();

                specific.setKey(original.getKey());

                // Each field starts from the original and is replaced only by a non-blank string
                // from the context. For example, documentationUrl "  " or an Integer keeps the
                // original URL.
                specific.setDocumentationUrl(original.getDocumentationUrl());
                String documentationUrl = getContextValue(context.get("documentationUrl"));
                if (StringUtils.isNotBlank(documentationUrl)) {
                    specific.setDocumentationUrl(documentationUrl);
                }

                specific.setUtmCampaign(original.getUtmCampaign());
                String utmCampaign = getContextValue(context.get("utmCampaign"));
                if (StringUtils.isNotBlank(utmCampaign)) {
                    specific.setUtmCampaign(utmCampaign);
                }

                specific.setDiscoverUrl(original.getDiscoverUrl());
                String discoverUrl = getContextValue(context.get("discoverUrl"));
                if (StringUtils.isNotBlank(discoverUrl)) {
                    specific.setDiscoverUrl(discoverUrl);
                }

                // Only six fields are carried into the copy. Any other AdminContext property stays
                // as a new AdminContext sets it.
                String selectedConfluenceWebItem = getContextValue(context.get("selectedConfluenceWebItem"));
                if (StringUtils.isNotBlank(selectedConfluenceWebItem)) {
                    specific.setSelectedConfluenceWebItem(selectedConfluenceWebItem);
                } else {
                    specific.setSelectedConfluenceWebItem(original.getSelectedConfluenceWebItem());
                }

                String logoUrl = getContextValue(context.get("logoUrl"));
                if (StringUtils.isNotBlank(logoUrl)) {
                    specific.setLogo(logoUrl);
                } else {
                    specific.setLogo(original.getLogo());
                }

                String title = getContextValue(context.get("title"));
                if (StringUtils.isNotBlank(title)) {
                    specific.setTitle(title);
                } else {
                    specific.setTitle(original.getTitle());
                }

                return specific;
            }
        }

        // Null when no enabled module has the key.
        return null;
    }

    @Override
    public Boolean isAUI9() {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric build number.
        // Build "14835" gives true and "14834" gives false.
        return 14835 <= Integer.parseInt(applicationProperties.getBuildNumber());
    }


    /**
     * Returns the String itself, or the String inside an AnnotatedValue. It returns null for null,
     * for other types, and for an AnnotatedValue wrapping a non-String, and callers read null as
     * "not set".
     */
    private String getContextValue(Object o) {

        if (o == null) {
            return null;
        }

        if (o instanceof String) {
            return (String) o;
        }

        if (o instanceof AnnotatedValue) {
            AnnotatedValue annotatedValue = (AnnotatedValue) o;
            if (annotatedValue.unbox() instanceof String) {
                return (String) annotatedValue.unbox();
            }
        }

        return null;
    }
}
