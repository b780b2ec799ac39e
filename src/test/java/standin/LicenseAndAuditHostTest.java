/*
 * Checks the license status texts, the choice of a best-match license checker, and the audit
 * logger's file output. The checker descriptor is added to the live plugin's module list and
 * removed in finally, so the shared host looks unchanged to other tests. The audit test starts its
 * own host on a new home after detaching the handlers of the static logger.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ixdenor.atlassian.plugins.administration.api.audit.AuditLogger;
import ch.ixdenor.atlassian.plugins.administration.api.license.AppLicenseService;
import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseCheckProvider;
import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseStatus;
import ch.ixdenor.atlassian.plugins.administration.descriptor.LicenseCheckerModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.impl.AuditLoggerServiceImpl;

import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class LicenseAndAuditHostTest {

    static final String KEY = StandInHostTest.KEY;

    @Test
    void reportsTheMissingLicenseWithTheI18nTexts() {
        StandInHost host = Hosts.shared("confluence");
        AppLicenseService service = host.getContext().getBean(AppLicenseService.class);
        // The host has no license for the plugin, so the status is invalid and carries the i18n
        // title and text plus a link to the app manager anchor for the plugin key.
        LicenseStatus status = service.getSingleAppLicenseStatus(host.getContext().getBean(PluginLicenseManager.class));
        assertFalse(status.isValidLicense());
        assertEquals("No license for ixdenor Admin", status.getErrorTitle());
        assertEquals("Please purchase or try a license for ixdenor Admin in the app manager.", status.getErrorText());
        assertTrue(status.getErrorHtml().contains("href=\"" + host.getBaseUrl() + "/plugins/servlet/upm#manage/" + KEY + "\""));
        assertTrue(status.getErrorHtml().contains(">License details</a>"));
    }

    @Test
    void bestMatchAsksOnlyEnabledCheckers() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        AppLicenseService service = host.getContext().getBean(AppLicenseService.class);
        PluginLicenseManager licenseManager = host.getContext().getBean(PluginLicenseManager.class);
        // the vendor's own checker does not accept the stand-in host's licence
        assertFalse(service.getBestMatchLicenseStatus(licenseManager).isValidLicense());

        // The cast gives access to HostPlugin's mutable moduleDescriptors list.
        HostPlugin plugin = (HostPlugin) host.getContext().getBean(HostPlugins.class).getPlugin(KEY);
        // createBean autowires the descriptor's dependencies from the host context before init.
        LicenseCheckerModuleDescriptor checker = host.getContext().getAutowireCapableBeanFactory().createBean(LicenseCheckerModuleDescriptor.class);
        // The element names ValidChecker by class; the descriptor stays disabled until enabled()
        // is called.
        checker.init(plugin, DocumentHelper.parseText("<bv-license-checker key=\"test-checker\" class=\"" + ValidChecker.class.getName() + "\"/>").getRootElement());
        plugin.moduleDescriptors.add(checker);
        try {
            // While disabled, the added checker does not change the result. After enabled(), its
            // VALID_LICENSE constant is returned as the same instance.
            assertFalse(service.getBestMatchLicenseStatus(licenseManager).isValidLicense());
            checker.enabled();
            assertSame(LicenseStatus.VALID_LICENSE, service.getBestMatchLicenseStatus(licenseManager));
        } finally {
            // Removing the checker keeps later tests on the shared host from seeing a checker that
            // always accepts.
            plugin.moduleDescriptors.remove(checker);
        }
    }

    @Test
    void auditLinesGoToTheHomeAppLogs() throws Exception {
        // the audit logger's java.util.logging logger is static: only the first instance's file is attached
        Logger auditLog = Logger.getLogger(AuditLoggerServiceImpl.class.getName());
        // Each handler is closed before removal, so it flushes and releases its file.
        for (Handler handler : auditLog.getHandlers()) {
            handler.close();
            auditLog.removeHandler(handler);
        }
        File home = Files.createTempDirectory("audit").toFile();
        StandInHost host = Hosts.start("confluence", home, "");
        try {
            AuditLogger auditLogger = host.getContext().getBean(AuditLogger.class);
            PluginLicenseManager licenseManager = host.getContext().getBean(PluginLicenseManager.class);
            // No user is signed in yet, so the first setting change is logged for 'unknown'. After
            // signIn, the second change names 'admin'.
            auditLogger.log(licenseManager, "hello");
            auditLogger.logSetting(licenseManager, "mode", "a", "b");
            host.getContext().getBean(HostSal.class).signIn("admin");
            auditLogger.logSetting(licenseManager, "mode", "b", "c");
        } finally {
            // Signing out in finally keeps the admin sign-in from reaching later tests.
            host.getContext().getBean(HostSal.class).signOut();
            host.stop();
        }
        // The files are read after stop. Exactly one log is expected: eight word characters, then
        // ".log.0", the first generation of a FileHandler.
        File[] logs = new File(home, "app-logs").listFiles((dir, name) -> name.matches("ixdenor-admin-audit-\\w{8}\\.log\\.0"));
        assertEquals(1, logs.length);
        String log = Files.readString(logs[0].toPath());
        assertTrue(log.contains("[" + KEY + "] hello"));
        assertTrue(log.contains("[" + KEY + "] User 'unknown' has changed the setting's value with key 'mode' from 'a' to 'b'"));
        assertTrue(log.contains("User 'admin' has changed the setting's value with key 'mode' from 'b' to 'c'"));
    }

    /**
     * A public static class with a default constructor, so the descriptor can create it from its
     * class name. It always reports a valid license and allows errors to be shown.
     */
    public static class ValidChecker implements LicenseCheckProvider {

        @Override
        public LicenseStatus getLicenseStatus(PluginLicenseManager pluginLicenseManager) {
            return LicenseStatus.VALID_LICENSE;
        }

        @Override
        public boolean showLicenseErrors(PluginLicenseManager pluginLicenseManager) {
            return true;
        }
    }
}
