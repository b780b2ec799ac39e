/*
 * Serves GET /apps, which reports for each requested app key whether an enabled plugin has that
 * key. getApps hands the key set to getInstalledAppsKeys, which reduces the enabled plugins from
 * PluginAccessor to the requested keys. It then builds one AppStatus per requested key and returns
 * the list under "results" in a JSON map.
 */
package ch.ixdenor.atlassian.plugins.administration.rest;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/apps")
public class AppsResource {

    private final PluginAccessor pluginAccessor;

    @Autowired
    public AppsResource(@ComponentImport PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    /**
     * This REST endpoint checks if plugins are enabled on the current Atlassian instance and returns the status.
     * The endpoint supports multiple plugin keys (appKey query parameter) and compares them against the enabled plugins.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getApps(@QueryParam("appKey") final Set<String> appKeys) {
        final Set<String> installedAppKeys = getInstalledAppsKeys(appKeys);
        // Example: for keys {a, b} with only a enabled, the result is [{a, true}, {b, false}]. The
        // order follows the set's iteration, not the query string.
        final List<AppStatus> results = appKeys
                .stream()
                .map(appKey -> new AppStatus(appKey, installedAppKeys.contains(appKey)))
                .collect(Collectors.toList());

        Map<String, Object> response = new HashMap<>();
        response.put("results", results);
        return Response.ok(response).build();
    }

    private Set<String> getInstalledAppsKeys(final Set<String> appKeys) {
        // With no keys requested there is nothing to match, so the list of enabled plugins is not
        // read.
        if (CollectionUtils.isEmpty(appKeys)) {
            return new HashSet<>(0);
        }

        // Only enabled plugins count, so a plugin that is present but disabled is reported with
        // installed false.
        return pluginAccessor.getEnabledPlugins().stream()
                .filter(plugin -> appKeys.contains(plugin.getKey()))
                .map(Plugin::getKey)
                .collect(Collectors.toSet());
    }

}
