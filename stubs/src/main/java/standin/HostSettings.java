// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The host's settings, read in this one place from system properties (or from the properties a
 * test hands in):
 * host.product (confluence, jira, bamboo, bitbucket), host.port (1990, 0 for a free one),
 * host.home (a folder), host.users and host.admins (comma-separated names), host.spaces
 * (KEY:Name,...), host.descriptors (extra atlassian-plugin.xml files, comma-separated).
 */
public class HostSettings {

    final String product;
    final String displayName;
    final String platformId;
    final int port;
    final File home;
    final List<String> users;
    final Set<String> admins;
    final Map<String, String> spaces = new LinkedHashMap<>();
    final List<String> descriptors;

    public HostSettings(Properties properties) {
        product = properties.getProperty("host.product", "confluence");
        switch (product) {
            case "confluence": displayName = "Confluence"; platformId = "conf"; break;
            case "jira": displayName = "Jira"; platformId = "jira"; break;
            case "bamboo": displayName = "Bamboo"; platformId = "bamboo"; break;
            case "bitbucket": displayName = "Bitbucket"; platformId = "bitbucket"; break;
            default: throw new IllegalArgumentException("Unknown host.product " + product);
        }
        port = Integer.parseInt(properties.getProperty("host.port", "1990"));
        home = new File(properties.getProperty("host.home", "target/standin-home/" + product)).getAbsoluteFile();
        users = list(properties.getProperty("host.users", "admin,user"));
        admins = Set.copyOf(list(properties.getProperty("host.admins", "admin")));
        for (String space : list(properties.getProperty("host.spaces", "DEMO:Demonstration Space"))) {
            String[] keyAndName = space.split(":", 2);
            spaces.put(keyAndName[0], keyAndName.length > 1 ? keyAndName[1] : keyAndName[0]);
        }
        descriptors = list(properties.getProperty("host.descriptors", ""));
    }

    private static List<String> list(String value) {
        return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }
}
