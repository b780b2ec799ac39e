/*
 * The support provider for this admin app reports its logger package and the complete keys of all
 * registered support modules, and copies audit logs into the support zip. Audit logs come from two
 * places under the home directory. Every regular file in the audit log directory is added under
 * its own name. The numbered rotated files in the logs folder are added with an "old_" prefix.
 * Empty files are skipped, and read failures are logged without stopping the export.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.AbstractAppSupportProvider;
import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.SupportService;
import ch.ixdenor.atlassian.plugins.administration.service.impl.AuditLoggerServiceImpl;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The support provider of the ixdenor admin app.
 */
@Slf4j
public class IxdenorAdminAppSupportProvider extends AbstractAppSupportProvider {

    /**
     * The constant SUPPORT_AUDIT_LOG_FILE_NAME.
     */
    public static final String SUPPORT_AUDIT_LOG_FILE_NAME = "ixdenor-admin-audit.log";

    /**
     * The new audit log file name.
     */
    public static final String NEW_SUPPORT_AUDIT_LOG_FILE_NAME = "ixdenor-admin-audit";

    /**
     * Provides the support module descriptors whose keys are listed in the app info.
     */
    private final SupportService supportService;

    private final ApplicationProperties applicationProperties;

    /**
     * Instantiates a new ixdenor admin app support provider.
     *
     * @param pluginLicenseManager       the plugin license manager
     * @param platformInformationService the platform information service
     * @param supportService             the support service
     * @param applicationProperties      the application properties
     */
    @Autowired
    protected IxdenorAdminAppSupportProvider(@ComponentImport final PluginLicenseManager pluginLicenseManager,
                                               final PlatformInformationService platformInformationService,
                                               SupportService supportService, @ComponentImport ApplicationProperties applicationProperties) {
        super(pluginLicenseManager, platformInformationService);
        this.supportService = supportService;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public String getLoggerPackage() {
        // The base service reads this package's log4j level for the support info.
        return "ch.ixdenor.atlassian.plugins.administration";
    }

    @Override
    public void enhanceAppInfo(Map<String, Object> appInfoConfigs) {
        // Collects each support module's complete key in the order the service returns them; the
        // "supportProvider" key is always written, with an empty list when there are no modules.
        var list = new ArrayList<String>();
        for (SupportModuleDescriptor module : supportService.getSupportModuleDescriptors()) {
            list.add(module.getCompleteKey());
        }
        appInfoConfigs.put("supportProvider", list);
    }

    @Override
    public void enhanceZipFile(ZipOutputStream zipOutputStream) {
        // add the audit logs of the app-logs folder
        var auditLogFolder = new File(applicationProperties.getHomeDirectory() + File.separator + AuditLoggerServiceImpl.AUDIT_LOG_DIRECTORY);
        // Checks that the directory exists and can be listed before iterating.
        // listFiles(File::isFile) skips subdirectories, and a null listing becomes a
        // NullPointerException that is caught below, so the remaining audit logs are then skipped
        // and the error is logged.
        if (auditLogFolder.exists() && auditLogFolder.isDirectory() && auditLogFolder.list() != null) {
            try {
                for (final File file : Objects.requireNonNull(auditLogFolder.listFiles(File::isFile))) {
                    // Files from the audit log directory keep their own names inside the zip.
                    addAuditLog(zipOutputStream, file, true);
                }
            } catch (NullPointerException e) {
                log.error("Could not read app-log directory", e);
            }
        }

        // add the last 5 audit log files
        for (int i = 0; i < AuditLoggerServiceImpl.AUDIT_LOG_COUNT; i++) {
            // Rotated files are named SUPPORT_AUDIT_LOG_FILE_NAME plus ".0", ".1" and so on.
            // Missing indexes are skipped and the loop still checks later ones.
            var fileName = SUPPORT_AUDIT_LOG_FILE_NAME + "." + i;
            var auditLog = new File(applicationProperties.getHomeDirectory() + File.separator + "logs" + File.separator + fileName);
            if (auditLog.exists()) {
                addAuditLog(zipOutputStream, auditLog, false);
            }
        }
    }

    /**
     * Writes one file as a zip entry, skipping files that are missing or zero bytes long. With
     * newFolder false, a name such as "a.log.2" becomes "old_a.log.2". The whole file is read into
     * memory in one call. The entry is left open and is closed by the next putNextEntry call or by
     * whoever finishes the stream.
     */
    private void addAuditLog(final ZipOutputStream zipOutputStream, final File auditLog, final boolean newFolder) {
        if (auditLog.exists() && auditLog.length() != 0) {
            var name = newFolder ? auditLog.getName() : String.format("old_%s", auditLog.getName());
            try {
                var auditLogZipEntry = new ZipEntry(name);
                zipOutputStream.putNextEntry(auditLogZipEntry);
                zipOutputStream.write(Files.readAllBytes(auditLog.toPath()));
            } catch (IOException e) {
                // IOExceptions, including the ZipException raised for a duplicate entry name, are
                // logged and not rethrown, so the remaining files are still attempted.
                log.error("Add audit log to zip exception", e);
            }

        }
    }

    @Override
    public String getStorageFormatReport(Map<String, Object> params) {
        return "";
    }

}
