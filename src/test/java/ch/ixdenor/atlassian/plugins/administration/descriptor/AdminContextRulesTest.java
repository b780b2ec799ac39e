/*
 * Checks the admin-context descriptors and AdminContextServiceImpl. It covers how an element's
 * attributes become a context, the default URLs kept for blank input, and the Jira back URL. It
 * also covers case-insensitive lookup, where overrides yield a modified copy and leave the
 * registered context untouched. The last test covers the build-number threshold for AUI 9.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ch.ixdenor.atlassian.plugins.administration.service.impl.AdminContextServiceImpl;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.velocity.htmlsafe.introspection.AnnotatedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class AdminContextRulesTest {

    /**
     * These three constants are the defaults a context keeps when the element gives no usable
     * documentation URL, discover URL or campaign.
     */
    private static final String DOCS = "https://go.vendor.example/docs";
    private static final String DISCOVER = "https://discover.vendor.example/all-onpremise-posts.json";
    private static final String UTM = "Vendor%20Admin";

    private final ApplicationProperties props = mock(ApplicationProperties.class);
    private final Plugin plugin = mock(Plugin.class);

    AdminContextRulesTest() {
        // Stubbed base URL; expected logo and back URLs start with it.
        when(props.getBaseUrl(UrlMode.ABSOLUTE)).thenReturn("http://h/c");
        // The plugin key is the first half of each complete key, so module key adm becomes app:adm
        // in the logo path.
        when(plugin.getKey()).thenReturn("app");
    }

    private static Element xml(String text) throws Exception {
        return DocumentHelper.parseText(text).getRootElement();
    }

    /**
     * Builds a descriptor and initialises it from an admin-context element made from the raw
     * attribute text.
     */
    private AdminContextModuleDescriptor admin(String attributes) throws Exception {
        AdminContextModuleDescriptor d = new AdminContextModuleDescriptor(mock(ModuleFactory.class), props);
        d.init(plugin, xml("<admin-context " + attributes + "/>"));
        return d;
    }

    private static void assertUrls(AdminContext c, String docs, String discover, String utm) {
        assertEquals(docs, c.getDocumentationUrl());
        assertEquals(discover, c.getDiscoverUrl());
        assertEquals(utm, c.getUtmCampaign());
    }

    @Test
    void adminDescriptorReadsElementAndKeepsDefaultsForBlankOrAbsentUrls() throws Exception {
        // An empty documentationUrl and a whitespace-only discoverUrl both count as unusable, like
        // the absent utmCampaign.
        AdminContext c = admin("key=\"adm\" title-i18n=\"t.key\" selectedConfluenceWebItem=\"item\" "
                + "documentationUrl=\"\" discoverUrl=\"  \"").getModule();
        assertEquals("adm", c.getKey());
        assertEquals("t.key", c.getTitle());
        assertEquals("item", c.getSelectedConfluenceWebItem());
        // Traced: base URL, then /download/resources/, then complete key app:adm, then
        // /app-logo.png.
        assertEquals("http://h/c/download/resources/app:adm/app-logo.png", c.getLogo());
        assertUrls(c, DOCS, DISCOVER, UTM);

        // When all three values are non-blank, they replace all three defaults.
        assertUrls(admin("key=\"b\" documentationUrl=\"d\" discoverUrl=\"di\" utmCampaign=\"u\"").getModule(), "d", "di", "u");
    }

    @Test
    void jiraDescriptorReadsElementAndBackUrlOnlyWhenPresent() throws Exception {
        JiraAdminContextModuleDescriptor d = new JiraAdminContextModuleDescriptor(mock(ModuleFactory.class), props);
        d.init(plugin, xml("<jira-admin-context key=\"jad\" title-i18n=\"t\" admin-active-section=\"sec\" "
                + "admin-active-tab=\"tab\" back-i18n=\"back\" back-url=\"/secure/admin\"/>"));
        JiraAdminContext c = d.getModule();
        assertEquals("jad", c.getKey());
        assertEquals("t", c.getTitle());
        assertEquals("sec", c.getAdminActiveSection());
        assertEquals("tab", c.getAdminActiveTab());
        assertEquals("back", c.getBack());
        assertEquals("http://h/c/download/resources/app:jad/app-logo.png", c.getLogo());
        // The back-url path is appended to the base URL with no separator added.
        assertEquals("http://h/c/secure/admin", c.getBackUrl());

        JiraAdminContextModuleDescriptor noBack = new JiraAdminContextModuleDescriptor(mock(ModuleFactory.class), props);
        noBack.init(plugin, xml("<jira-admin-context key=\"j2\"/>"));
        // Without back-url the field stays null rather than becoming the bare base URL.
        assertNull(noBack.getModule().getBackUrl());
    }

    @Test
    void serviceFindsContextIgnoringCaseAndAppliesOnlyUsableOverrides() throws Exception {
        AdminContextModuleDescriptor other = admin("key=\"other\"");
        AdminContextModuleDescriptor target = admin("key=\"Adm\" title-i18n=\"t\" selectedConfluenceWebItem=\"item\"");
        PluginAccessor accessor = mock(PluginAccessor.class);
        // Two enabled contexts; the lookup has to pass over other and match Adm.
        when(accessor.getEnabledModuleDescriptorsByClass(AdminContextModuleDescriptor.class)).thenReturn(List.of(other, target));
        AdminContextServiceImpl service = new AdminContextServiceImpl(accessor, props);
        AdminContext original = target.getModule();

        // A null or empty override map returns the registered instance itself, and the key matches
        // whatever its case.
        assertSame(original, service.getAdminContext("aDM", null));
        assertSame(original, service.getAdminContext("adm", Map.of()));
        // An unknown key gives null even when overrides are supplied.
        assertNull(service.getAdminContext("missing", Map.of("title", "x")));

        // Overrides come as plain strings or as AnnotatedValue wrappers, and both forms take
        // effect.
        Map<String, Object> set = new HashMap<>(Map.of("title", "T2", "logoUrl", new AnnotatedValue<>("L2"),
                "documentationUrl", "d2", "discoverUrl", new AnnotatedValue<>("di2"), "utmCampaign", "u2"));
        set.put("selectedConfluenceWebItem", "i2");
        AdminContext c = service.getAdminContext("ADM", set);
        // Overrides produce a new context; its key keeps the registered case Adm, not the lookup's
        // ADM.
        assertNotSame(original, c);
        assertEquals("Adm", c.getKey());
        assertEquals("T2", c.getTitle());
        assertEquals("L2", c.getLogo());
        assertEquals("i2", c.getSelectedConfluenceWebItem());
        assertUrls(c, "d2", "di2", "u2");
        // The registered context keeps its own title after the override.
        assertEquals("t", original.getTitle());

        // A blank title, an empty URL, wrapped or plain non-strings and a wrapped null are all
        // rejected, so each field keeps its registered value.
        Map<String, Object> unusable = new HashMap<>(Map.of("title", " ", "logoUrl", new AnnotatedValue<>(5),
                "documentationUrl", "", "discoverUrl", new AnnotatedValue<>(1), "utmCampaign", 7));
        unusable.put("selectedConfluenceWebItem", new AnnotatedValue<>(null));
        c = service.getAdminContext("adm", unusable);
        // A non-empty map still yields a copy, even when no entry in it applies.
        assertNotSame(original, c);
        assertEquals("t", c.getTitle());
        assertEquals(original.getLogo(), c.getLogo());
        assertEquals("item", c.getSelectedConfluenceWebItem());
        assertUrls(c, DOCS, DISCOVER, UTM);
    }

    @Test
    void isAui9FromBuildNumber14835() {
        // The threshold is 14835: build 14834 is below AUI 9, and 14835 is the first build that
        // counts.
        AdminContextServiceImpl service = new AdminContextServiceImpl(mock(PluginAccessor.class), props);
        when(props.getBuildNumber()).thenReturn("14834");
        assertFalse(service.isAUI9());
        when(props.getBuildNumber()).thenReturn("14835");
        assertTrue(service.isAUI9());
    }
}
