/*
 * The Confluence support provider contributes instance-level facts to the support info map: the
 * cluster setup type, whether custom HTML is configured, the database name, the file-system
 * encoding and content usage counts. It adds nothing to the support zip and returns an empty
 * storage format report.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.AbstractPlatformSupportProvider;
import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;

import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The confluence implementation of the support provider.
 */
public class ConfluenceSupportProvider extends AbstractPlatformSupportProvider {

    private final SystemInformationService systemInformationService;

    private final ClusterManager clusterManager;

    /**
     * Instantiates a new Confluence support provider.
     *
     * @param platformInformationService the platform information service
     * @param systemInformationService   the system information service
     * @param clusterManager             the cluster manager
     */
    @Autowired
    public ConfluenceSupportProvider(PlatformInformationService platformInformationService, @ConfluenceImport SystemInformationService systemInformationService, @ConfluenceImport ClusterManager clusterManager) {
        super(platformInformationService);
        this.systemInformationService = systemInformationService;
        this.clusterManager = clusterManager;
    }

    /**
     * Intentionally adds no Confluence-specific entries to the support archive.
     */
    @Override
    public void enhanceZipFile(final ZipOutputStream zipOutputStream) {
    }

    @Override
    public String getStorageFormatReport(final Map<String, Object> map) {
        // No storage format report is produced for Confluence; callers get an empty string.
        return "";
    }

    @Override
    public void enhanceInfo(Map<String, Object> info) {
        // A running cluster is reported as "datacenter" together with its member count; otherwise
        // the setup type is "server" and no node count is written.
        if (clusterManager.getClusterInformation().isRunning()) {
            info.put("dataCenterNodes", clusterManager.getClusterInformation().getMemberCount());
            info.put("setupType", "datacenter");
        } else {
            info.put("setupType", "server");
        }

        var configInfo = new HashMap<String, Object>();
        // Each flag is true when the matching custom HTML block is non-empty. Only the presence of
        // custom HTML is recorded, never its content.
        configInfo.put("htmlBeforeHeadEnd", !GeneralUtil.getGlobalSettings().getCustomHtmlSettings().getBeforeHeadEnd().isEmpty());
        configInfo.put("htmlAfterBodyStart", !GeneralUtil.getGlobalSettings().getCustomHtmlSettings().getAfterBodyStart().isEmpty());
        configInfo.put("htmlBeforeBodyEnd", !GeneralUtil.getGlobalSettings().getCustomHtmlSettings().getBeforeBodyEnd().isEmpty());
        info.put("html", configInfo);

        // The database product name and the JVM's file-system encoding come from Confluence's
        // system information service.
        info.put("database", systemInformationService.getDatabaseInfo().getName());
        info.put("encoding", systemInformationService.getSystemProperties().getFileSystemEncoding());

        // Usage counts are grouped under "content": "userCount" holds local users, and personal
        // spaces are reported as "userSpaces" next to the global spaces.
        var usageInfo = new HashMap<String, Object>();
        usageInfo.put("allContent", systemInformationService.getUsageInfo().getAllContent());
        usageInfo.put("userCount", systemInformationService.getUsageInfo().getLocalUsers());
        usageInfo.put("globalSpaces", systemInformationService.getUsageInfo().getGlobalSpaces());
        usageInfo.put("userSpaces", systemInformationService.getUsageInfo().getPersonalSpaces());
        info.put("content", usageInfo);
    }
}
