/*
 * Exercises the plugin's admin pages over HTTP: the support redirect for each product, the
 * admin-only support page, the space support page, and the admin contexts that a second app
 * declares in its descriptor. Most checks run on the shared hosts from Hosts, which stay up across
 * tests and classes, so these tests only read state. The bamboo host gets its own temporary home
 * and is stopped in a finally block, which releases its port.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ixdenor.atlassian.plugins.administration.action.SpaceSupportAction;
import ch.ixdenor.atlassian.plugins.administration.descriptor.AdminContext;
import ch.ixdenor.atlassian.plugins.administration.descriptor.JiraAdminContext;
import ch.ixdenor.atlassian.plugins.administration.descriptor.JiraAdminContextModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.AdminContextService;

import com.atlassian.confluence.util.breadcrumbs.SpaceAdminActionBreadcrumb;
import com.atlassian.plugin.PluginAccessor;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AdminPagesHttpTest {

    /**
     * The redirect servlet has the same path on every product, and only its Location target
     * differs, as the first test shows.
     */
    static final String REDIRECT = "/plugins/servlet/ixdenor/support";
    static final String ADMIN_PAGE = "/admin/plugins/ixdenor/support.action";
    static final String SPACE_PAGE = "/spaces/ixdenor/support.action";

    @Test
    void redirectsToTheProductsSupportPage() throws Exception {
        // The 302 can be read directly because the client from Hosts keeps HttpClient's default
        // redirect policy of NEVER, so Location is returned and not followed.
        HttpResponse<String> confluence = Hosts.get(Hosts.shared("confluence"), "user", REDIRECT);
        assertEquals(302, confluence.statusCode());
        assertEquals(Hosts.shared("confluence").getBaseUrl() + ADMIN_PAGE, confluence.headers().firstValue("Location").orElseThrow());
        assertEquals(Hosts.shared("jira").getBaseUrl() + "/secure/admin/IxdenorSupport!default.jspa",
                Hosts.get(Hosts.shared("jira"), "user", REDIRECT).headers().firstValue("Location").orElseThrow());
        // The descriptors string is empty instead of the other app's path; bamboo gets no
        // redirect, and the body carries a plain message.
        StandInHost bamboo = Hosts.start("bamboo", Files.createTempDirectory("bamboo").toFile(), "");
        try {
            assertEquals("This application bamboo is not supported", Hosts.get(bamboo, "user", REDIRECT).body());
        } finally {
            bamboo.stop();
        }
    }

    @Test
    void adminPageIsForAdmins() throws Exception {
        HttpResponse<String> page = Hosts.get(Hosts.shared("confluence"), "admin", ADMIN_PAGE);
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<h1>ixdenor Support</h1>"));
        assertTrue(page.body().contains("href=\"/confluence/rest/ixdenor-admin/1.0/support/export\""));
        // The same page for a non-admin user gives 403, not a login redirect.
        assertEquals(403, Hosts.get(Hosts.shared("confluence"), "user", ADMIN_PAGE).statusCode());
    }

    @Test
    void spacePageNeedsASpaceAndViewPermission() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        HttpResponse<String> page = Hosts.get(host, "user", SPACE_PAGE + "?key=DEMO");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Demonstration Space"));
        // An unknown key and a missing key both give 404. A null user sends no Authorization
        // header and gets 403, even for the existing DEMO space.
        assertEquals(404, Hosts.get(host, "user", SPACE_PAGE + "?key=NOPE").statusCode());
        assertEquals(404, Hosts.get(host, "user", SPACE_PAGE).statusCode());
        assertEquals(403, Hosts.get(host, null, SPACE_PAGE + "?key=DEMO").statusCode());
        // The breadcrumb is checked on a new action built outside any request, so it does not
        // depend on the space lookup above.
        assertInstanceOf(SpaceAdminActionBreadcrumb.class, new SpaceSupportAction().getBreadcrumb());
    }

    @Test
    void otherAppsDeclareAdminContexts() {
        StandInHost host = Hosts.shared("confluence");
        AdminContextService service = host.getContext().getBean(AdminContextService.class);
        // The context comes from other-app-plugin.xml, which the shared host loads. The key
        // matches in either case, since "OTHER-ADMIN" here and "other-admin" below give the same
        // context. The logo becomes a download/resources URL under the app key and module key, and
        // the campaign is URL-encoded, with a space as %20.
        AdminContext context = service.getAdminContext("OTHER-ADMIN", null);
        assertEquals("other.admin.title", context.getTitle());
        assertEquals(host.getBaseUrl() + "/download/resources/com.example.other-app:other-admin/app-logo.png", context.getLogo());
        assertEquals("other-item", context.getSelectedConfluenceWebItem());
        assertEquals("https://go.vendor.example/docs", context.getDocumentationUrl());
        assertEquals("Other%20Campaign", context.getUtmCampaign());
        // A map with "title" overrides the declared title key, and an unknown key yields null.
        assertEquals("New title", service.getAdminContext("other-admin", Map.of("title", "New title")).getTitle());
        assertNull(service.getAdminContext("unknown", null));

        // This takes the first enabled Jira admin-context descriptor and relies on it being the
        // other app's.
        JiraAdminContext jira = host.getContext().getBean(PluginAccessor.class)
                .getEnabledModuleDescriptorsByClass(JiraAdminContextModuleDescriptor.class).get(0).getModule();
        assertEquals("other-tab", jira.getAdminActiveTab());
        assertEquals("admin_plugins_menu/other", jira.getAdminActiveSection());
        assertEquals("other.back", jira.getBack());
        assertEquals(host.getBaseUrl() + "/secure/admin/OtherApp.jspa", jira.getBackUrl());
    }
}
