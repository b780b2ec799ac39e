/*
 * Builds hosts from a Properties set holding the product, port 0, the home directory and the extra
 * descriptor paths, and sends java.net.http requests to them. shared caches one host per product
 * for the life of the JVM and never stops it. start makes a new host that the caller must stop.
 * send adds Basic authentication for a non-null user and sends none for null.
 */
package standin;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the stand-in host in-process on a free port as its main does, one shared host per
 * product, and sends HTTP requests to it as a signed-in user (or anonymous for a null user).
 */
public final class Hosts {

    /**
     * ConcurrentHashMap.computeIfAbsent runs the start once per product even when tests run in
     * parallel. Entries are never removed.
     */
    private static final Map<String, StandInHost> SHARED = new ConcurrentHashMap<>();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private Hosts() {
    }

    /**
     * The shared host of the product; it also loads another app's descriptor, other-app-plugin.xml.
     */
    public static StandInHost shared(String product) {
        return SHARED.computeIfAbsent(product, p -> {
            try {
                // The descriptor is resolved from the test classpath into a file path, so it must
                // exist as a plain file and not inside a jar. Checked exceptions are wrapped in
                // IllegalStateException because the lambda cannot throw them.
                String otherApp = new File(Hosts.class.getResource("/other-app-plugin.xml").toURI()).getPath();
                return start(p, Files.createTempDirectory("host-" + p).toFile(), otherApp);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static StandInHost start(String product, File home, String descriptors) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("host.product", product);
        // Port 0 asks for a free port, so callers build URLs from getBaseUrl and never from a
        // fixed port.
        properties.setProperty("host.port", "0");
        properties.setProperty("host.home", home.getPath());
        // An empty string adds no descriptors. shared passes the other app's descriptor path here.
        properties.setProperty("host.descriptors", descriptors);
        return StandInHost.start(new HostSettings(properties));
    }

    public static HttpResponse<String> get(StandInHost host, String user, String path) throws Exception {
        return send(host, user, "GET", path, null, HttpResponse.BodyHandlers.ofString());
    }

    public static <T> HttpResponse<T> send(StandInHost host, String user, String method, String path, String body,
                                           HttpResponse.BodyHandler<T> bodyHandler) throws Exception {
        // The path is appended to the base URL unchanged, so it must start with "/" and carry its
        // own query string. The JSON content type is set on every request, including GETs.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.getBaseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json");
        if (user != null) {
            // The credentials are the user name with an empty password. For example, "admin"
            // becomes "admin:", which encodes to "YWRtaW46".
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
        }
        // One client is shared by all hosts.
        return CLIENT.send(request.build(), bodyHandler);
    }
}
