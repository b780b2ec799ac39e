/*
 * Exercises the support REST resource: the app list, lookup of a single app, the storage-format
 * report, app properties and the zip export. All tests but part of the export share the confluence
 * host. The export test writes log files into that host's home before exporting, and those files
 * stay there for later tests.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.sal.api.ApplicationProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

class SupportHttpTest {

    static final String KEY = StandInHostTest.KEY;
    /**
     * Base path of the support resource, to which each test appends a sub-path.
     */
    static final String SUPPORT = "/rest/ixdenor-admin/1.0/support";
    final ObjectMapper mapper = new ObjectMapper();

    @Test
    void listsEnhancedAppsOfThisPlatform() throws Exception {
        // The bare "enhanced" flag gives exactly one app here: the plugin itself, with two support
        // provider module keys, its logger package and no SEN.
        List<Map<String, Object>> apps = mapper.readValue(Hosts.get(Hosts.shared("confluence"), "admin", SUPPORT + "/apps?enhanced").body(), List.class);
        assertEquals(1, apps.size());
        assertEquals(KEY, apps.get(0).get("key"));
        assertEquals(List.of(KEY + ":ixdenor-admin-support-provider", KEY + ":confluence-support-provider"), apps.get(0).get("supportProvider"));
        assertEquals("ch.ixdenor.atlassian.plugins.administration", apps.get(0).get("loggerPackage"));
        assertNull(apps.get(0).get("SEN"));
    }

    @Test
    void answersOneAppOrNotFound() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        Map<String, Object> app = mapper.readValue(Hosts.get(host, "admin", SUPPORT + "/apps/" + KEY).body(), Map.class);
        assertEquals("ixdenor Admin", app.get("name"));
        // The logo URL is served from download/resources under the plugin key and one of its
        // module keys.
        assertTrue(app.get("logoUrl").toString().startsWith(host.getBaseUrl() + "/download/resources/" + KEY + ":"));
        // The other app is installed, as the apps query shows, yet its lookup gives 404, the same
        // as an unknown key.
        assertEquals(404, Hosts.get(host, "admin", SUPPORT + "/apps/com.example.other-app").statusCode());
        assertEquals(404, Hosts.get(host, "admin", SUPPORT + "/apps/no.such.app").statusCode());
    }

    @Test
    void storageFormatReportIsForAdminsOnly() throws Exception {
        // An admin gets 200 with an empty body on this host, while a plain user gets 401 and not
        // 403.
        HttpResponse<String> report = Hosts.get(Hosts.shared("confluence"), "admin", SUPPORT + "/report");
        assertEquals(200, report.statusCode());
        assertEquals("", report.body());
        assertEquals(401, Hosts.get(Hosts.shared("confluence"), "user", SUPPORT + "/report").statusCode());
    }

    @Test
    void readsAndWritesAppPropertiesForSignedInUsers() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        String property = SUPPORT + "/addons/ch.ixdenor.atlassian.plugins.demo/properties/mode";
        // The PUT body is stored as raw text and read back unchanged. Anonymous reads and writes
        // both get 403.
        assertEquals(200, Hosts.send(host, "user", "PUT", property, "dark", HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals("dark", Hosts.get(host, "user", property).body());
        assertEquals(403, Hosts.get(host, null, property).statusCode());
        assertEquals(403, Hosts.send(host, null, "PUT", property, "x", HttpResponse.BodyHandlers.ofString()).statusCode());
        // AppPropertyServiceImpl refuses keys outside its namespace with an exception
        assertEquals(500, Hosts.get(host, "user", SUPPORT + "/addons/com.example.app/properties/mode").statusCode());
    }

    @Test
    void exportsHostAppAndAuditEntriesToAdminsOnly() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        File home = host.getContext().getBean(ApplicationProperties.class).getHomeDirectory();
        // The audit file goes straight into app-logs. The older one goes into logs, which mkdirs
        // creates first; the export puts it in the zip with an "old_" prefix.
        Files.writeString(new File(home, "app-logs/ixdenor-admin-audit-test.log.0").toPath(), "audited");
        new File(home, "logs").mkdirs();
        Files.writeString(new File(home, "logs/ixdenor-admin-audit.log.1").toPath(), "older");
        Map<String, String> entries = export(host);
        assertEquals("server", mapper.readValue(entries.get("confluence.json"), Map.class).get("setupType"));
        List<Map<String, Object>> apps = mapper.readValue(entries.get("apps.json"), List.class);
        assertEquals(2, apps.size());
        // apps.json order is not relied on, so the plugin's entry is picked by appKey.
        Map<String, Object> own = apps.get(0).get("appKey").equals(KEY) ? apps.get(0) : apps.get(1);
        assertEquals(List.of(), own.get("disabledModules"));
        assertEquals(KEY, mapper.readValue(entries.get(KEY + ".json"), Map.class).get("key"));
        assertEquals("audited", entries.get("ixdenor-admin-audit-test.log.0"));
        assertEquals("older", entries.get("old_ixdenor-admin-audit.log.1"));

        // The jira host's export names its platform file jira.json and reports an hsql database.
        Map<String, String> jira = export(Hosts.shared("jira"));
        assertEquals("hsql", mapper.readValue(jira.get("jira.json"), Map.class).get("database"));
        // The export is for admins only: both a signed-in user and an anonymous caller get 401.
        assertEquals(401, Hosts.get(host, "user", SUPPORT + "/export").statusCode());
        assertEquals(401, Hosts.get(host, null, SUPPORT + "/export").statusCode());
    }

    private static Map<String, String> export(StandInHost host) throws Exception {
        HttpResponse<byte[]> response = Hosts.send(host, "admin", "GET", SUPPORT + "/export", null, HttpResponse.BodyHandlers.ofByteArray());
        // The attachment name must be a support zip whose name has a word part and a part made of
        // digits and dashes.
        assertTrue(response.headers().firstValue("Content-Disposition").orElseThrow().matches(".*ixdenor_support_\\w+_[-\\d]+\\.zip.*"));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // On a ZipInputStream, readAllBytes stops at the end of the current entry. Bytes
                // are decoded with the platform charset, and an entry whose name repeats
                // overwrites the earlier one.
                entries.put(entry.getName(), new String(zip.readAllBytes()));
            }
        }
        return entries;
    }
}
