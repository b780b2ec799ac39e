/*
 * Works out whether an app is licensed and, when it is not, builds a localized title, message and
 * warning HTML block that explain why. getSingleAppLicenseStatus checks the app's own license
 * through its license manager, in this order: abuse detection, then a missing license, then any
 * license error. getBestMatchLicenseStatus starts from that result and, if it is not valid, asks
 * every enabled license-checker module in turn for a status. Any exception during the app's own
 * check is logged and turned into a storage-error status instead of being thrown.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import ch.ixdenor.atlassian.plugins.administration.api.license.AppLicenseService;
import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseCheckProvider;
import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseStatus;
import ch.ixdenor.atlassian.plugins.administration.descriptor.LicenseCheckerModuleDescriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import de.communardo.shared.LicenseAbuseDetectionService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Lombok builds a constructor over all four final fields in declaration order; the three fields
 * marked ComponentImport come from the host, and the abuse detection service comes from this
 * plugin's own context.
 */
@Component
@ExportAsService(AppLicenseService.class)
@AllArgsConstructor
@Slf4j
public class AppLicenseServiceImpl implements AppLicenseService {

    private static final String LICENSE_MISSING_I18N_KEY = "ch.ixdenor.atlassian.plugins.administration.license.missing";
    private static final String LICENSE_PURCHASE_I18N_KEY = "ch.ixdenor.atlassian.plugins.administration.license.purchase";

    private static final String LICENSE_EVALUATION_EXPIRED_I18N_KEY = "ch.ixdenor.atlassian.plugins.administration.license.evaluation.expired";
    private static final String LICENSE_ERROR_I18N_KEY = "ch.ixdenor.atlassian.plugins.administration.license.error";
    /**
     * The LicenseError constant name is appended to this prefix, so an EXPIRED error looks up the
     * key ending in "license.error.EXPIRED", and each error type needs its own message key.
     */
    private static final String LICENSE_ERROR_PREFIX_I18N_KEY = "ch.ixdenor.atlassian.plugins.administration.license.error.";
    private static final String LICENSE_ERROR_STORAGE_I18N_KEY = "ch.ixdenor.atlassian.plugins.administration.license.error.storage";

    @ComponentImport
    private final PluginAccessor pluginAccessor;

    @ComponentImport
    private final I18nResolver i18nResolver;

    @ComponentImport
    private final ApplicationProperties applicationProperties;

    private final LicenseAbuseDetectionService licenseAbuseDetectionService;

    /**
     * The app's own status is returned unless it is invalid. In that case the first valid checker
     * status wins at once. Example: the app is invalid, checker A is invalid with
     * showLicenseErrors true, and checker B is valid, so B's status is returned. If B were also
     * invalid and showed no errors, A's status would be returned.
     */
    @Override
    public LicenseStatus getBestMatchLicenseStatus(PluginLicenseManager appPluginLicenseManager) {
        LicenseStatus myLicenseStatus = getSingleAppLicenseStatus(appPluginLicenseManager);
        if(!myLicenseStatus.isValidLicense()) {
            List<LicenseCheckerModuleDescriptor> modules = getLicenseCheckerModuleDescriptors();
            for (LicenseCheckerModuleDescriptor module : modules) {
                LicenseCheckProvider checker = module.getModule();
                LicenseStatus licenseStatus = checker.getLicenseStatus(appPluginLicenseManager);
                // A null status means the checker has nothing to say for this app, so it leaves
                // the current result unchanged.
                if(licenseStatus != null) {
                    if(log.isDebugEnabled() && licenseStatus.getPlugin() != null) {
                        log.debug(module.getCompleteKey() + " " + licenseStatus.getPlugin().getKey() + " " + licenseStatus.isValidLicense());
                    }
                    // Invalid statuses replace the result only when their checker asks for errors
                    // to be shown. When several do, the last one in module order is the one
                    // returned.
                    if (licenseStatus.isValidLicense()) {
                        return licenseStatus;
                    } else if (checker.showLicenseErrors(appPluginLicenseManager)) {
                        // we only show 1 error
                        myLicenseStatus = licenseStatus;
                    }
                }
            }
        }
        return myLicenseStatus;
    }

    /**
     * Protected so a subclass can supply other modules. Only enabled descriptors are returned, so
     * a disabled checker module never takes part.
     */
    protected List<LicenseCheckerModuleDescriptor> getLicenseCheckerModuleDescriptors() {
        return pluginAccessor.getEnabledModuleDescriptorsByClass(LicenseCheckerModuleDescriptor.class);
    }

    /**
     * Each result is logged at debug level using the LicenseStatus's string form.
     */
    @Override
    public LicenseStatus getSingleAppLicenseStatus(PluginLicenseManager pluginLicenseManager) {
        LicenseStatus licenseStatus =  checkLicenseStatus(pluginLicenseManager);
        log.debug("License check: {}", licenseStatus);
        return licenseStatus;
    }

    /**
     * The plugin lookup runs outside the try block, so only the abuse check and the license reads
     * fall back to the storage-error status. Every invalid status calls app.getName(), so building
     * one needs a non-null app. The valid status never touches app.
     */
    private LicenseStatus checkLicenseStatus(PluginLicenseManager pluginLicenseManager) {
        final Plugin app = pluginAccessor.getPlugin(pluginLicenseManager.getPluginKey());
        try {
            if (licenseAbuseDetectionService.isAbuseDetected(pluginLicenseManager)) {
                return createLicenseAbuseStatus(app, pluginLicenseManager);
            }
            Option<PluginLicense> license = pluginLicenseManager.getLicense();
            if(!license.isDefined()) {
                return createLicenseStatus(app, LICENSE_MISSING_I18N_KEY, LICENSE_PURCHASE_I18N_KEY);
            } else {
                PluginLicense pluginLicense = license.get();
                Option<LicenseError> error = pluginLicense.getError();
                if(!error.isDefined()) {
                    // A shared constant is returned for any valid license, so it carries no
                    // plugin, title or HTML of its own.
                    return LicenseStatus.VALID_LICENSE;
                } else {
                    LicenseError licenseError = error.get();
                    // Only an expired evaluation gets its own title. An expired paid license takes
                    // the generic error path below with the EXPIRED message key.
                    if(isEvaluationExpired(pluginLicense, licenseError)) {
                        return createLicenseStatus(app, LICENSE_EVALUATION_EXPIRED_I18N_KEY, LICENSE_PURCHASE_I18N_KEY);
                    }
                    return createLicenseStatus(app, LICENSE_ERROR_I18N_KEY, LICENSE_ERROR_PREFIX_I18N_KEY + licenseError.name());
                }
            }
        } catch(Exception e) {
            // The exception is logged with its stack trace and then swallowed. Callers get an
            // error status that points at the license storage.
            log.error("Plugin License Storage app is unavailable", e);
            return createLicenseStatus(app, LICENSE_ERROR_I18N_KEY, LICENSE_ERROR_STORAGE_I18N_KEY);
        }

    }

    /**
     * The plugin's name is passed as the single message argument, so every license text can embed
     * the app name.
     */
    private String getText(String i18nKey, Plugin app) {
        return i18nResolver.getText(i18nKey, app.getName());
    }

    private boolean isEvaluationExpired(PluginLicense pluginLicense, LicenseError licenseError) {
        return pluginLicense.isEvaluation() && LicenseError.EXPIRED.equals(licenseError);
    }

    /**
     * The title and message come from i18n keys and are then wrapped in the standard warning HTML,
     * so the status holds both the plain-text and the HTML form.
     */
    private LicenseStatus createLicenseStatus(Plugin app, String i18nTitle, String i18nMessage) {
        String title = getText(i18nTitle, app);
        String message = getText(i18nMessage, app);
        String html = formatHTML(app, title, message);
        return new LicenseStatus(app, title, message, html);
    }

    /**
     * Only the title is localized. The message text and the contact link come straight from the
     * abuse detection service.
     */
    private LicenseStatus createLicenseAbuseStatus(Plugin app, PluginLicenseManager pluginLicenseManager) {
        String title = getText(LICENSE_ERROR_I18N_KEY, app);
        String message = licenseAbuseDetectionService.getLicenseAbuseInfoText(); //FIXME move to i18n
        String licenseAbuseContactLink = licenseAbuseDetectionService.getLicenseAbuseContactLink(pluginLicenseManager);
        String html = formatLicenseAbuseHTML(message, licenseAbuseContactLink, app.getName());
        return new LicenseStatus(app, title, message, html);
    }

    private String formatHTML(Plugin app, String title, String message) {
        return "<div class=\"aui-message aui-message-warning warning\"><p class=\"title\"><strong>"+title+"</strong></p>"+
                "<p>"+message+"</p>"+
                "<ul class=\"aui-nav-actions-list\"><li><a href=\""+applicationProperties.getBaseUrl(UrlMode.ABSOLUTE)+"/plugins/servlet/upm#manage/"+app.getKey()+"\" class=\"aui-button aui-button-link\" target=\"_blank\">"+i18nResolver.getText("title.license.details")+"</a></li></ul></div>";
    }

    /**
     * The heading and button text are fixed English strings, and the button opens the vendor
     * contact link in a new tab.
     */
    private String formatLicenseAbuseHTML(String message, String licenseAbuseContactLink, String appName) {
        return "<div class=\"aui-message aui-message-warning warning\"><p class=\"title\"><strong>Invalid license for " + appName + "</strong></p>"+
                "<p>"+message+"</p>"+
                "<ul class=\"aui-nav-actions-list\"><li><a href=\""+licenseAbuseContactLink+"\" class=\"aui-button aui-button-link\" target=\"_blank\">Contact the vendor</a></li></ul></div>";
    }
}
