// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import de.communardo.shared.LicenseAbuseDetectionService;

/**
 * The app store's licence manager of this plug-in, which always answers that there is no licence,
 * and the shared abuse check, which detects none.
 */
class HostLicensing implements PluginLicenseManager, LicenseAbuseDetectionService {

    private final String pluginKey;

    HostLicensing(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }

    @Override
    public String getPluginKey() {
        return pluginKey;
    }

    @Override
    public boolean isAbuseDetected(PluginLicenseManager pluginLicenseManager) {
        return false;
    }

    @Override
    public String getLicenseAbuseInfoText() {
        return "";
    }

    @Override
    public String getLicenseAbuseContactLink(PluginLicenseManager pluginLicenseManager) {
        return "";
    }
}
