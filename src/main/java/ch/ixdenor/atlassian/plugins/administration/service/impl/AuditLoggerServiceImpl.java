/*
 * Writes plugin audit entries to a rotating log file under the application home directory through
 * a static java.util.logging logger. The constructor picks a random file-name suffix and sets up
 * the file handler. log and logSetting write only if that setup reached its end, and they prefix
 * each line with the plugin key from the given license manager. logSetting also records the
 * current remote user. When the bean is destroyed, every handler on the shared logger is closed
 * and removed.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import ch.ixdenor.atlassian.plugins.administration.api.audit.AuditLogger;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService({AuditLogger.class})
@Slf4j
public class AuditLoggerServiceImpl implements AuditLogger, DisposableBean {

    // Rotation keeps up to five files of AUDIT_LOG_LIMIT bytes (1 MiB) each.
    public static final int AUDIT_LOG_COUNT = 5;
    public static final String AUDIT_LOG_DIRECTORY = "app-logs";

    private static final java.util.logging.Logger AUDIT_LOG = java.util.logging.Logger.getLogger(AuditLoggerServiceImpl.class.getName());
    private static final int AUDIT_LOG_LIMIT = 1024 * 1024;
    // Plugin key first, then the message. Key "k" with message "saved" gives "[k] saved".
    private static final String DEFAULT_MSG = "[%s] %s";
    private static final String SETTING_VALUE_CHANGE_MSG = "[%s] User '%s' has changed the setting's value with key '%s' from '%s' to '%s'";
    private final ApplicationProperties applicationProperties;
    private final UserManager userManager;

    private String suffix = "";
    // Becomes true only at the end of setupAuditLogger. Any early return or exception leaves
    // logging off for this instance.
    private boolean isAppLogsWritable;

    @Autowired
    public AuditLoggerServiceImpl(@ComponentImport ApplicationProperties applicationProperties,
                                  @ComponentImport UserManager userManager) {
        this.applicationProperties = applicationProperties;
        this.userManager = userManager;
        isAppLogsWritable = false;
        setupSuffix();
        setupAuditLogger();
    }

    private void setupSuffix() {
        // Eight random letters and digits after a dash, for example "-a1B2c3D4".
        suffix = "-" + RandomStringUtils.random(8, true, true);
    }

    @Override
    public void log(PluginLicenseManager pluginLicenseManager, String message) {

        if (isAppLogsWritable) {
            String msg = String.format(DEFAULT_MSG, pluginLicenseManager.getPluginKey(), message);
            AUDIT_LOG.log(Level.INFO, msg);
        }
    }

    @Override
    public void logSetting(PluginLicenseManager pluginLicenseManager, String settingKey, Object from, Object to) {
        if (isAppLogsWritable) {
            // from and to are formatted with %s, so a null value prints as "null".
            String msg = String.format(SETTING_VALUE_CHANGE_MSG, pluginLicenseManager.getPluginKey(), getUserName(), settingKey, from, to);
            AUDIT_LOG.log(Level.INFO, msg);
        }
    }

    private String getUserName() {
        UserProfile user = userManager.getRemoteUser();

        if (user == null) {
            // With no remote user, the entry shows the name "unknown".
            return "unknown";
        }

        return user.getUsername();
    }

    @Override
    public void destroy() throws Exception {
        tearDownAuditLogger();
    }

    // Clean Up all FileHandlers
    private void tearDownAuditLogger() {
        try {
            // The loop runs over the returned array, so handlers can be removed from the logger
            // inside it. Because AUDIT_LOG is static, this also removes handlers attached by any
            // other instance.
            Handler[] handlers = AUDIT_LOG.getHandlers();
            for (Handler handler : handlers) {
                handler.close();
                AUDIT_LOG.removeHandler(handler);
            }
        } catch (Exception e) {
            log.error("Failed clean up the audit logger", e);
        }
    }

    private void setupAuditLogger() {

        try {

            // A null home directory becomes a NullPointerException, which the catch below logs,
            // leaving logging off.
            File homeDirectory = Objects.requireNonNull(applicationProperties.getHomeDirectory());

            if (!homeDirectory.canWrite()) {
                log.warn("Confluence Home Directory is not writable.");
                isAppLogsWritable = false;
                return;
            }

            Path logsPath = Paths.get(homeDirectory.getPath(), AUDIT_LOG_DIRECTORY);

            // A failure to create the directory is only logged. The writability check that follows
            // decides whether setup continues.
            createLogsDirectories(logsPath);

            if (!Files.isWritable(logsPath)) {
                log.warn("'app-logs' directory is not writable.");
                isAppLogsWritable = false;
                return;
            }

            File logFile = new File(logsPath + File.separator + "ixdenor-admin-audit" + suffix + ".log");

            // pick a new random suffix until the log file name is unused
            int tryCount = 0;
            // At most 1,000,000 new suffixes are tried. If every name exists, the last one is used
            // anyway and the handler appends to it.
            while (logFile.exists() && tryCount < 1000000) {
                setupSuffix();
                logFile = new File(logsPath + File.separator + "ixdenor-admin-audit" + suffix + ".log");
                tryCount++;
            }

            // The pattern has no %g and the count is 5, so FileHandler adds a generation number
            // after a dot, giving names ending in ".log.0" to ".log.4". The last argument opens
            // files in append mode.
            FileHandler fileHandler = new FileHandler(logsPath + File.separator + "ixdenor-admin-audit" + suffix + ".log", AUDIT_LOG_LIMIT, AUDIT_LOG_COUNT, true);
            fileHandler.setFormatter(new SimpleFormatter());
            // AUDIT_LOG is static and shared by every instance, and only the first handler is
            // attached; a later one is closed again. Logging is still enabled when a handler was
            // already present.
            if (AUDIT_LOG.getHandlers().length == 0) {
                AUDIT_LOG.addHandler(fileHandler);
            } else {
                fileHandler.close();
            }
            isAppLogsWritable = true;
        } catch (Exception e) {
            // Any failure here, including an IOException from FileHandler, leaves
            // isAppLogsWritable false.
            log.error("Creation file handler exception", e);
        }
    }

    private void createLogsDirectories(Path logsPath) {
        try {
            Files.createDirectories(logsPath);
        } catch (IOException e) {
            log.error("Can't create 'app-logs' directory", e);
        }
    }

}
