// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.sal.api.features.EnabledDarkFeatures;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.license.MultiProductLicenseDetails;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's SAL services: application properties, the signed-in user, plug-in settings in
 * memory, the host licence, dark features and the i18n texts of the loaded plug-ins.
 */
class HostSal implements ApplicationProperties, UserManager, PluginSettingsFactory, LicenseHandler, DarkFeatureManager, I18nResolver {

    static final String VERSION = "1.0.0-standin";

    private final HostSettings settings;
    private final int port;
    private final ThreadLocal<HostUser> remoteUser = new ThreadLocal<>();
    private final Map<String, Object> globalSettings = new ConcurrentHashMap<>();
    private final List<ResourceBundle> bundles = new ArrayList<>();

    HostSal(HostSettings settings, int port) {
        this.settings = settings;
        this.port = port;
    }

    /**
     * Signs in a known user for the current thread; an unknown or missing name is anonymous.
     */
    HostUser signIn(String userName) {
        HostUser user = settings.users.contains(userName) ? new HostUser(userName) : null;
        remoteUser.set(user);
        return user;
    }

    void signOut() {
        remoteUser.remove();
    }

    void addI18nBundle(String location, ClassLoader classLoader) {
        bundles.add(ResourceBundle.getBundle(location, Locale.ROOT, classLoader));
    }

    @Override
    public String getBaseUrl(UrlMode urlMode) {
        String contextPath = "/" + settings.product;
        return urlMode == UrlMode.RELATIVE ? contextPath : "http://localhost:" + port + contextPath;
    }

    @Override
    public String getDisplayName() {
        return settings.displayName;
    }

    @Override
    public String getPlatformId() {
        return settings.platformId;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getBuildNumber() {
        return "1";
    }

    @Override
    public File getHomeDirectory() {
        return settings.home;
    }

    @Override
    public UserProfile getRemoteUser() {
        return remoteUser.get();
    }

    @Override
    public UserKey getRemoteUserKey() {
        HostUser user = remoteUser.get();
        return user == null ? null : user.getUserKey();
    }

    @Override
    public boolean isAdmin(UserKey userKey) {
        return userKey != null && settings.admins.contains(userKey.getStringValue());
    }

    @Override
    public PluginSettings createGlobalSettings() {
        return new PluginSettings() {
            @Override
            public Object get(String key) {
                return globalSettings.get(key);
            }

            @Override
            public Object put(String key, Object value) {
                return value == null ? globalSettings.remove(key) : globalSettings.put(key, value);
            }
        };
    }

    @Override
    public String getServerId() {
        return String.format("SI%06X-%s", settings.home.getPath().hashCode() & 0xFFFFFF, settings.platformId.toUpperCase());
    }

    /**
     * The host's own product licence, held by an organisation the vendor's check does not accept.
     */
    @Override
    public Collection<MultiProductLicenseDetails> getAllProductLicenses() {
        return List.of(new MultiProductLicenseDetails() {
            @Override
            public String getDescription() {
                return settings.displayName + " (stand-in host)";
            }

            @Override
            public String getOrganisationName() {
                return "Stand-in Host Organisation";
            }

            @Override
            public String getLicenseTypeName() {
                return "DEVELOPER";
            }

            @Override
            public Date getMaintenanceExpiryDate() {
                return null;
            }
        });
    }

    @Override
    public EnabledDarkFeatures getFeaturesEnabledForAllUsers() {
        return new EnabledDarkFeatures(Set.of());
    }

    /**
     * The text of the first plug-in bundle that has the key, formatted with the arguments; the key
     * itself when none has it.
     */
    @Override
    public String getText(String key, Serializable... arguments) {
        for (ResourceBundle bundle : bundles) {
            try {
                return MessageFormat.format(bundle.getString(key), (Object[]) arguments);
            } catch (MissingResourceException ignored) {
                // try the next bundle
            }
        }
        return key;
    }
}
