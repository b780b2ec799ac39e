/*
 * Checks license behaviour: how AppLicenseServiceImpl turns a UPM license into status texts, and
 * when the best-match lookup consults extra checkers. It also checks the host-license organisation
 * check, and that the audit logger drops messages when the home directory is unusable. Shared
 * mocks start from an invalid, expired license of app my.app named App.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseCheckProvider;
import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseStatus;
import ch.ixdenor.atlassian.plugins.administration.descriptor.LicenseCheckerModuleDescriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.license.MultiProductLicenseDetails;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import de.communardo.shared.LicenseAbuseDetectionService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("deprecation")
class LicenseRulesTest {

    /**
     * Prefix of every expected i18n key.
     */
    private static final String KEY = "ch.ixdenor.atlassian.plugins.administration.license.";

    private final PluginAccessor accessor = mock(PluginAccessor.class);
    private final ApplicationProperties props = mock(ApplicationProperties.class);
    private final LicenseAbuseDetectionService abuse = mock(LicenseAbuseDetectionService.class);
    private final PluginLicenseManager manager = mock(PluginLicenseManager.class);
    private final PluginLicense license = mock(PluginLicense.class);
    private final Plugin app = mock(Plugin.class);
    private final AppLicenseServiceImpl service = new AppLicenseServiceImpl(accessor,
            mock(I18nResolver.class, inv -> StringUtils.join(inv.getArguments(), ":")), props, abuse);

    LicenseRulesTest() {
        when(app.getKey()).thenReturn("my.app");
        when(app.getName()).thenReturn("App");
        when(accessor.getPlugin("my.app")).thenReturn(app);
        when(manager.getPluginKey()).thenReturn("my.app");
        // Defaults to a license whose error is EXPIRED, so each test begins from an invalid
        // license.
        when(manager.getLicense()).thenReturn(Option.some(license));
        when(license.getError()).thenReturn(Option.some(LicenseError.EXPIRED));
        when(props.getBaseUrl(UrlMode.ABSOLUTE)).thenReturn("http://host");
    }

    @Test
    void mapsAppLicenseToStatusTexts() {
        when(license.isEvaluation()).thenReturn(true);
        // An expired evaluation asks to purchase. The error HTML links to the app's page in UPM,
        // made from the base URL and the plugin key.
        var status = status("evaluation.expired", "purchase");
        assertSame(app, status.getPlugin());
        assertTrue(status.getErrorHtml().contains("<a href=\"http://host/plugins/servlet/upm#manage/my.app\""));
        when(license.isEvaluation()).thenReturn(false);
        // For a non-evaluation license, the text key names the LicenseError constant, for example
        // error.EXPIRED.
        status("error", "error.EXPIRED");
        when(license.getError()).thenReturn(Option.some(LicenseError.USER_MISMATCH));
        status("error", "error.USER_MISMATCH");
        when(manager.getLicense()).thenReturn(Option.none());
        // With no license at all, the title is missing and the text asks to purchase.
        status("missing", "purchase");
        when(manager.getLicense()).thenReturn(Option.some(license));
        when(license.getError()).thenReturn(Option.none());
        assertSame(LicenseStatus.VALID_LICENSE, service.getSingleAppLicenseStatus(manager));
        // A failure while reading the license becomes the storage error instead of propagating.
        when(manager.getLicense()).thenThrow(IllegalStateException.class);
        status("error", "error.storage");

        // Abuse wins even though reading the license still throws: the title is error, the text is
        // the abuse info text, and the HTML links to the contact link.
        when(abuse.isAbuseDetected(manager)).thenReturn(true);
        when(abuse.getLicenseAbuseInfoText()).thenReturn(KEY + "abuse:App");
        when(abuse.getLicenseAbuseContactLink(manager)).thenReturn("http://vendor");
        assertTrue(status("error", "abuse").getErrorHtml().contains("<a href=\"http://vendor\""));
    }

    @Test
    void bestMatchConsultsCheckersOnlyForInvalidAppLicense() {
        when(license.getError()).thenReturn(Option.none());
        // A valid app license returns at once.
        assertSame(LicenseStatus.VALID_LICENSE, service.getBestMatchLicenseStatus(manager));
        // Not one checker descriptor is looked up.
        verify(accessor, never()).getEnabledModuleDescriptorsByClass(any());

        when(license.getError()).thenReturn(Option.some(LicenseError.USER_MISMATCH));
        // Four checkers: valid vouches for the license, show has a status and shows errors, hide
        // has a status but hides errors, and silent has no opinion.
        var shown = new LicenseStatus(app, "shown", "", "");
        var valid = checker(LicenseStatus.VALID_LICENSE, false);
        var show = checker(shown, true);
        var hide = checker(new LicenseStatus(app, "hidden", "", ""), false);
        var silent = checker(null, true);
        // Each of the three lookups below gets the next list in turn.
        when(accessor.getEnabledModuleDescriptorsByClass(LicenseCheckerModuleDescriptor.class))
                .thenReturn(List.of(show, valid), List.of(show, hide, silent), List.of(hide, silent));
        // A valid checker wins even after a shown status earlier in the list.
        assertSame(LicenseStatus.VALID_LICENSE, service.getBestMatchLicenseStatus(manager));
        // With no valid checker, the status of a checker that shows errors is returned; hide and
        // silent are passed over.
        assertSame(shown, service.getBestMatchLicenseStatus(manager));
        // When no checker gives a shown status, the app's own USER_MISMATCH status stands, with
        // title error.
        assertEquals(KEY + "error:App", service.getBestMatchLicenseStatus(manager).getErrorTitle());
    }

    @Test
    void vendorCheckAcceptsOnlyVendorOrganisation() {
        var handler = mock(LicenseHandler.class);
        var other = hostLicense("Other Corp");
        var vendor = hostLicense("ixdenor ag");
        // The first call finds the vendor's organisation among the host licenses; the second does
        // not.
        when(handler.getAllProductLicenses()).thenReturn(List.of(other, vendor), List.of(other));
        var provider = new IxdenorLicenseCheckProvider(handler);
        // A matching organisation makes the license valid.
        assertSame(LicenseStatus.VALID_LICENSE, provider.getLicenseStatus(manager));
        // With no match the checker returns null, giving no opinion rather than an invalid status.
        assertNull(provider.getLicenseStatus(manager));
    }

    @Test
    void auditLoggerDropsMessagesWithoutWritableHome(@TempDir Path dir) throws Exception {
        var file = Files.createFile(dir.resolve("file"));
        var quiet = mock(PluginLicenseManager.class);
        // Three unusable homes: a missing directory, a plain file and null.
        for (File home : Arrays.asList(dir.resolve("missing").toFile(), file.toFile(), null)) {
            when(props.getHomeDirectory()).thenReturn(home);
            var audit = new AuditLoggerServiceImpl(props, mock(UserManager.class));
            audit.log(quiet, "hello");
            audit.logSetting(quiet, "k", 1, 2);
            audit.destroy();
        }
        // Messages are dropped before the app key is even read.
        verify(quiet, never()).getPluginKey();
        // Nothing new appears in the temp directory; only the plain file remains.
        assertEquals(List.of(file), Files.list(dir).collect(Collectors.toList()));
    }

    /**
     * Asserts that the status is invalid and has the expected title and text, then returns it for
     * further checks.
     */
    private LicenseStatus status(String title, String text) {
        var status = service.getSingleAppLicenseStatus(manager);
        assertFalse(status.isValidLicense());
        assertEquals(KEY + title + ":App", status.getErrorTitle());
        assertEquals(KEY + text + ":App", status.getErrorText());
        return status;
    }

    /**
     * Wraps a mocked checker in a mocked descriptor, since the service reaches checkers through
     * getModule.
     */
    private LicenseCheckerModuleDescriptor checker(LicenseStatus status, boolean showErrors) {
        var provider = mock(LicenseCheckProvider.class);
        when(provider.getLicenseStatus(manager)).thenReturn(status);
        when(provider.showLicenseErrors(manager)).thenReturn(showErrors);
        var descriptor = mock(LicenseCheckerModuleDescriptor.class);
        when(descriptor.getModule()).thenReturn(provider);
        return descriptor;
    }

    private MultiProductLicenseDetails hostLicense(String organisation) {
        var details = mock(MultiProductLicenseDetails.class);
        when(details.getOrganisationName()).thenReturn(organisation);
        return details;
    }
}
