/*
 * Checks that a host loads the plugin's modules, binds the platform information service for its
 * product, and serves the REST API. Module counts come from the shared confluence host. Every
 * other product gets a new host on a temporary home, stopped in finally.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.descriptor.LicenseCheckerModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.impl.support.BambooPlatformInformationServiceImpl;
import ch.ixdenor.atlassian.plugins.administration.service.impl.support.BitbucketPlatformInformationServiceImpl;
import ch.ixdenor.atlassian.plugins.administration.service.impl.support.ConfluencePlatformInformationServiceImpl;
import ch.ixdenor.atlassian.plugins.administration.service.impl.support.JiraPlatformInformationServiceImpl;

import com.atlassian.plugin.PluginAccessor;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

class StandInHostTest {

    /**
     * Plugin key shared by the other test classes in this package.
     */
    static final String KEY = "ch.ixdenor.atlassian.plugins.ixdenor-admin";

    @Test
    void loadsThePluginModulesAndServesItsRestApi() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        PluginAccessor accessor = host.getContext().getBean(PluginAccessor.class);
        // Only enabled descriptors are counted, on a host that also loads other-app-plugin.xml.
        assertEquals(3, accessor.getEnabledModuleDescriptorsByClass(SupportModuleDescriptor.class).size());
        // A complete key is the plugin key, then ":", then the module key.
        assertEquals(KEY + ":ixdenor-license-checker", accessor.getEnabledModuleDescriptorsByClass(LicenseCheckerModuleDescriptor.class).get(0).getCompleteKey());
        assertInstanceOf(ConfluencePlatformInformationServiceImpl.class, host.getContext().getBean(PlatformInformationService.class));

        HttpResponse<String> response = Hosts.get(host, "admin", "/rest/ixdenor-admin/1.0/support/apps");
        assertEquals(200, response.statusCode());
        // Jackson reads the body into untyped maps, and the plugin is expected as the first entry.
        List<Map<String, Object>> apps = new ObjectMapper().readValue(response.body(), List.class);
        assertEquals(KEY, apps.get(0).get("key"));
        assertEquals("ixdenor Admin", apps.get(0).get("name"));
        // startsWith lets any suffix follow "1.0".
        assertTrue(apps.get(0).get("version").toString().startsWith("1.0"));
    }

    @Test
    void eachProductRunsItsOwnPlatformService() throws Exception {
        // Map.of has no fixed iteration order, so the products start in any order, each on its own
        // home.
        Map<String, Class<?>> services = Map.of("jira", JiraPlatformInformationServiceImpl.class,
                "bamboo", BambooPlatformInformationServiceImpl.class, "bitbucket", BitbucketPlatformInformationServiceImpl.class);
        for (Map.Entry<String, Class<?>> product : services.entrySet()) {
            StandInHost host = Hosts.start(product.getKey(), Files.createTempDirectory("host").toFile(), "");
            try {
                assertInstanceOf(product.getValue(), host.getContext().getBean(PlatformInformationService.class));
                // The apps endpoint also answers 200 with no appKey on each of these products.
                assertEquals(200, Hosts.get(host, "admin", "/rest/ixdenor-admin/1.0/apps").statusCode());
            } finally {
                host.stop();
            }
        }
    }
}
