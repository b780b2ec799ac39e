// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.confluence.cluster.ClusterInformation;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.DefaultSearchResults;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.status.service.systeminfo.DatabaseInfo;
import com.atlassian.confluence.status.service.systeminfo.SystemProperties;
import com.atlassian.confluence.status.service.systeminfo.UsageInfo;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.jira.config.properties.JiraProperties;
import com.atlassian.jira.util.I18nHelper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain Confluence and Jira services of a single stand-in node: its spaces and users come from
 * the settings, it holds no page content (so every search finds nothing) and it is not clustered.
 */
class HostProducts implements SearchManager, ClusterManager, SystemInformationService, PermissionManager, SpaceManager, I18nHelper, JiraProperties {

    private final HostSettings settings;
    private final HostSal sal;

    HostProducts(HostSettings settings, HostSal sal) {
        this.settings = settings;
        this.sal = sal;
    }

    @Override
    public SearchResults search(ContentSearch search) {
        return new DefaultSearchResults(List.of(), 0);
    }

    @Override
    public ClusterInformation getClusterInformation() {
        return new ClusterInformation(false, 1);
    }

    @Override
    public DatabaseInfo getDatabaseInfo() {
        return new DatabaseInfo("HSQLDB");
    }

    @Override
    public SystemProperties getSystemProperties() {
        return new SystemProperties(System.getProperty("file.encoding"));
    }

    @Override
    public UsageInfo getUsageInfo() {
        return new UsageInfo(0, settings.users.size(), settings.spaces.size(), 0);
    }

    /**
     * A signed-in user may view every space; administering needs an admin.
     */
    @Override
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        if (user == null) {
            return false;
        }
        return permission == Permission.VIEW || sal.isAdmin(user.getKey());
    }

    @Override
    public Space getSpace(String key) {
        String name = settings.spaces.get(key);
        return name == null ? null : new Space(key, name);
    }

    @Override
    public String getText(String key) {
        return sal.getText(key);
    }

    @Override
    public Map<String, String> getSanitisedProperties() {
        Map<String, String> properties = new TreeMap<>();
        System.getProperties().stringPropertyNames().forEach(name -> properties.put(name, System.getProperty(name)));
        return properties;
    }
}
