// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.component.BitbucketComponent;
import com.atlassian.plugin.spring.scanner.annotation.component.ConfluenceComponent;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.sal.api.UrlMode;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * The stand-in host's start: it wires the host services and the plug-in's components in a Spring
 * context as the host does, loads the plug-in's atlassian-plugin.xml (and any extra descriptors)
 * and serves its rest, servlet and xwork modules with Jetty on localhost.
 */
public class StandInHost {

    private static final Map<String, Class<? extends Annotation>> PRODUCT_COMPONENTS = Map.of(
            "confluence", ConfluenceComponent.class, "jira", JiraComponent.class,
            "bamboo", BambooComponent.class, "bitbucket", BitbucketComponent.class);

    static {
        Logger rootLogger = Logger.getRootLogger();
        if (!rootLogger.getAllAppenders().hasMoreElements()) {
            rootLogger.addAppender(new ConsoleAppender(new PatternLayout("%-5p [%c] %m%n")));
            rootLogger.setLevel(Level.WARN);
        }
    }

    private final HostSettings settings;
    private final Server server = new Server();
    private final ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final HostPlugins plugins = new HostPlugins();
    private final VelocityEngine velocity = new VelocityEngine();
    private HostSal sal;
    private HostActiveObjects activeObjects;

    private StandInHost(HostSettings settings) {
        this.settings = settings;
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = start(new HostSettings(System.getProperties()));
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        host.server.join();
    }

    public static StandInHost start(HostSettings settings) throws Exception {
        StandInHost host = new StandInHost(settings);
        host.run();
        return host;
    }

    private void run() throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(settings.port);
        server.addConnector(connector);
        connector.open();
        settings.home.mkdirs();

        Document descriptor = new SAXReader().read(StandInHost.class.getResource("/atlassian-plugin.xml"));
        String pluginKey = descriptor.getRootElement().attributeValue("key");
        sal = new HostSal(settings, connector.getLocalPort());
        activeObjects = new HostActiveObjects(settings.home, pluginKey);
        for (Object service : new Object[] {sal, plugins, activeObjects, new HostLicensing(pluginKey), new HostCacheManager(), new HostProducts(settings, sal)}) {
            // The host's services and the components of every loaded plug-in share this one Spring
            // context and class loader, whereas the host gives each plug-in its own.
            context.getBeanFactory().registerSingleton(service.getClass().getSimpleName(), service);
        }
        ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
        scanner.addIncludeFilter(new AnnotationTypeFilter(PRODUCT_COMPONENTS.get(settings.product)));
        scanner.scan("ch.ixdenor");
        context.refresh();
        plugins.setBeanFactory(context.getAutowireCapableBeanFactory());

        velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
        velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
        velocity.init();
        handler.setContextPath("/" + settings.product);
        handler.addFilter(new FilterHolder(new SignInFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));

        System.out.println("Stand-in " + settings.displayName + " host, home " + settings.home);
        loadPlugin(descriptor);
        for (String extra : settings.descriptors) {
            loadPlugin(new SAXReader().read(new File(extra)));
        }
        server.setHandler(handler);
        server.start();
        System.out.println("Serving " + getBaseUrl());
    }

    public String getBaseUrl() {
        return sal.getBaseUrl(UrlMode.ABSOLUTE);
    }

    public AnnotationConfigApplicationContext getContext() {
        return context;
    }

    public void stop() {
        try {
            server.stop();
            context.close();
            activeObjects.shutdown();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadPlugin(Document document) throws Exception {
        Element root = document.getRootElement();
        PluginInformation information = new PluginInformation();
        Element info = root.element("plugin-info");
        if (info != null) {
            information.setVersion(info.elementTextTrim("version"));
            information.setVendorName(info.element("vendor") == null ? null : info.element("vendor").attributeValue("name"));
        }
        HostPlugin plugin = new HostPlugin(root.attributeValue("key"), root.attributeValue("name"), information);
        plugins.plugins.put(plugin.getKey(), plugin);
        System.out.println("Plug-in " + plugin.getKey() + " " + information.getVersion());
        for (Element module : root.elements()) {
            String type = module.getName();
            switch (type) {
                case "plugin-info":
                    continue;
                case "resource":
                    // Every resource element is read as a message bundle, whatever its type
                    // attribute says, whereas the host loads only type="i18n" resources as
                    // bundles. With Locale.ROOT only the base properties file is used, not a
                    // translation for the user's locale.
                    sal.addI18nBundle(module.attributeValue("location").replace('/', '.'), StandInHost.class.getClassLoader());
                    break;
                case "ao":
                    activeObjects.migrate(module.elements("entity").stream().map(e -> load(e.getTextTrim())).toArray(Class[]::new));
                    break;
                case "rest":
                    mountRest(module);
                    break;
                case "servlet":
                    handler.addServlet(new ServletHolder((HttpServlet) plugins.create(load(module.attributeValue("class")))),
                            "/plugins/servlet" + module.elementTextTrim("url-pattern"));
                    break;
                case "xwork":
                    mountActions(module);
                    break;
                default:
                    ListableModuleDescriptorFactory factory = context.getBeansOfType(ListableModuleDescriptorFactory.class).values().stream()
                            .filter(f -> f.hasModuleDescriptor(type)).findFirst().orElse(null);
                    if (factory == null) {
                        System.out.println("  skipped " + type + " " + module.attributeValue("key") + ": unknown module type");
                        continue;
                    }
                    ModuleDescriptor<?> moduleDescriptor = factory.getModuleDescriptor(type);
                    moduleDescriptor.init(plugin, module);
                    ((AbstractModuleDescriptor<?>) moduleDescriptor).enabled();
                    plugin.moduleDescriptors.add(moduleDescriptor);
            }
            System.out.println("  loaded " + type + " " + plugin.getKey() + ":" + module.attributeValue("key", module.attributeValue("name")));
        }
    }

    /**
     * Mounts the package's resource classes, autowired, with the Jackson provider.
     */
    private void mountRest(Element module) {
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        config.getSingletons().add(new JacksonJsonProvider());
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        for (Element resourcePackage : module.elements("package")) {
            for (BeanDefinition resource : scanner.findCandidateComponents(resourcePackage.getTextTrim())) {
                config.getSingletons().add(plugins.create(load(resource.getBeanClassName())));
            }
        }
        // Only the numbered version is mounted, whereas the host's REST modules also answer under
        // latest in place of the version.
        String path = "/rest" + module.attributeValue("path") + "/" + module.attributeValue("version") + "/*";
        handler.addServlet(new ServletHolder(new ServletContainer(config)), path);
    }

    private void mountActions(Element module) {
        for (Element actionPackage : module.elements("package")) {
            String namespace = actionPackage.attributeValue("namespace");
            for (Element action : actionPackage.elements("action")) {
                Map<String, String> results = new LinkedHashMap<>();
                action.elements("result").forEach(r -> results.put(r.attributeValue("name"), r.getTextTrim()));
                ActionServlet servlet = new ActionServlet(load(action.attributeValue("class")), results, namespace.startsWith("/admin"),
                        context.getAutowireCapableBeanFactory(), sal, velocity);
                handler.addServlet(new ServletHolder(servlet), namespace + "/" + action.attributeValue("name") + ".action");
            }
        }
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Signs in the user named in the request's HTTP Basic header, for the request's thread.
     */
    private class SignInFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            String header = ((HttpServletRequest) request).getHeader("Authorization");
            String userName = null;
            if (header != null && header.startsWith("Basic ")) {
                // Only the user name before the first colon is used and the password is never
                // checked, unlike the host, which verifies Basic credentials. A name that is not
                // in host.users signs in no one, so the request runs as anonymous rather than
                // being rejected.
                userName = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)[0];
            }
            AuthenticatedUserThreadLocal.set(sal.signIn(userName));
            try {
                chain.doFilter(request, response);
            } finally {
                sal.signOut();
                AuthenticatedUserThreadLocal.reset();
            }
        }

        @Override
        public void destroy() {
        }
    }
}
