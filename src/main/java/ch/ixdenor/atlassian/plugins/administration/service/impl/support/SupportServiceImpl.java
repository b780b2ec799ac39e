/*
 * Builds the support zip. It gathers enabled support modules for this platform and splits their
 * providers into host-product and app providers by app key, then writes entries in a fixed order.
 * Host providers all enrich one map from the platform information service, which is written as one
 * entry named after the display name and followed by apps.json. Each app provider then gets its
 * own entry, filled from a fresh map. Content is pretty-printed JSON, and IO and provider failures
 * are logged instead of being thrown to the caller.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;
import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;
import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.SupportService;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SupportServiceImpl implements SupportService {

  private final static String SUPPORT_ZIP_PREFIX = "ixdenor_support_";
  private final Logger logger = Logger.getLogger(this.getClass());
  private final PluginAccessor pluginAccessor;
  private final ApplicationProperties applicationProperties;
  private final PlatformInformationService platformInformationService;

  @Autowired
  public SupportServiceImpl(@ComponentImport PluginAccessor pluginAccessor, @ComponentImport ApplicationProperties applicationProperties, PlatformInformationService platformInformationService) {
    this.pluginAccessor = pluginAccessor;
    this.applicationProperties = applicationProperties;
    this.platformInformationService = platformInformationService;
  }

  @Override
  public String getExportFileName() {
    // Uses local time with no zone. For example, display name "Jira" at 14:05:09 gives
    // ixdenor_support_jira_yyyy-MM-dd-14-05-09.zip.
    LocalDateTime now = LocalDateTime.now();
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
    String formattedDateTime = now.format(formatter);
    String application = applicationProperties.getDisplayName().toLowerCase();

    return SUPPORT_ZIP_PREFIX + application + "_" + formattedDateTime + ".zip";
  }

  @Override
  public void writeSupportZip(ZipOutputStream zipOutputStream) {
    List<SupportModuleDescriptor> modules = getSupportModuleDescriptors();
    List<SupportProvider> appProvider = new ArrayList<>();
    List<SupportProvider> hostProvider = new ArrayList<>();

    for (SupportModuleDescriptor module : modules) {
      SupportProvider provider = module.getModule();

      // The keys "bitbucket", "conf", "jira" and "bamboo" mark host products. Any other key, for
      // example "myapp", becomes an app provider with its own myapp.json entry. A null app key
      // would make this switch throw NullPointerException.
      switch (provider.getAppKey()) {
        case "bitbucket":
        case "conf":
        case "jira":
        case "bamboo":
          hostProvider.add(provider);
          break;
        default:
          appProvider.add(provider);
      }
    }

    // Host entries are written before app entries. Each putNextEntry call closes whatever entry is
    // still open.
    this.writeAtlassianHostSupport(zipOutputStream, hostProvider);
    this.writeAppSupport(zipOutputStream, appProvider);
  }

  private void writeAtlassianHostSupport(ZipOutputStream zipOutputStream, List<SupportProvider> hostProvider) {
    // Display name "Jira" gives the entry jira.json. toLowerCase uses the default locale.
    ZipEntry zipEntry = new ZipEntry(applicationProperties.getDisplayName().toLowerCase() + ".json");
    try {
      zipOutputStream.putNextEntry(zipEntry);

      Map<String, Object> hostInfos = this.platformInformationService.getAtlassianHostInfos();

      // Every host provider writes into the same map, so a later provider replaces values for keys
      // an earlier one set. The map returned by the platform service must therefore accept puts.
      for (SupportProvider provider : hostProvider) {
        provider.enhanceInfo(hostInfos);
      }

      // The JSON is written only after all enhanceInfo calls, so it holds every provider's
      // additions. Providers then add their zip content after the JSON is complete.
      zipOutputStream.write(convertConfigs(hostInfos));

      for (SupportProvider provider : hostProvider) {
        provider.enhanceZipFile(zipOutputStream);
      }

      // apps.json follows any entries the host providers added.
      zipEntry = new ZipEntry("apps.json");
      zipOutputStream.putNextEntry(zipEntry);
      zipOutputStream.write(convertConfigs(this.platformInformationService.getApps()));

    } catch (IOException e) {
      // One IOException skips the rest of the host section, including apps.json, but
      // writeAppSupport still runs afterwards.
      logger.error(e);
    }
  }

  private void writeAppSupport(ZipOutputStream zipOutputStream, List<SupportProvider> appProvider) {
    for (SupportProvider provider : appProvider) {
      // Two providers with the same app key make putNextEntry throw ZipException. That is logged,
      // and the second provider is skipped.
      ZipEntry appInfoZipEntry = new ZipEntry(provider.getAppKey() + ".json");

      try {
        zipOutputStream.putNextEntry(appInfoZipEntry);
        // writeJsonSupportFile catches its own failures, so enhanceZipFile still runs when
        // building the info map fails.
        this.writeJsonSupportFile(zipOutputStream, provider);
        provider.enhanceZipFile(zipOutputStream);
      } catch (Exception e) {
        logger.error(e);
      }
    }
  }

  private void writeJsonSupportFile(ZipOutputStream zipOutputStream, SupportProvider provider) {
    try {
      // A fresh map per app means app providers see neither the host data nor each other's data.
      HashMap<String, Object> info = new HashMap<>();
      provider.enhanceInfo(info);
      zipOutputStream.write(convertConfigs(info));
    } catch (Exception e) {
      logger.error(e);
    }
  }

  @Override
  public List<SupportModuleDescriptor> getSupportModuleDescriptors() {
    final List<SupportModuleDescriptor> platformModules = new ArrayList<>();
    final List<SupportModuleDescriptor> allModules = pluginAccessor.getEnabledModuleDescriptorsByClass(SupportModuleDescriptor.class);
    for (SupportModuleDescriptor module : allModules) {
      // A null or empty platform id matches every platform; otherwise the id must equal the
      // running platform's id.
      if (StringUtils.isEmpty(module.getPlatformId()) || applicationProperties.getPlatformId().equals(module.getPlatformId())) {
        platformModules.add(module);
      }
    }
    return platformModules;
  }

  /**
   * Each call builds a new ObjectMapper. With FAIL_ON_EMPTY_BEANS off, objects that have no
   * serializable properties become {} instead of raising an error. The raw List overload serves
   * the apps list.
   */
  private byte[] convertConfigs(List configs) throws IOException {
    return new ObjectMapper().configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false).writerWithDefaultPrettyPrinter()
        .writeValueAsBytes(configs);
  }

  private byte[] convertConfigs(Map<String, Object> configs) throws IOException {
    return new ObjectMapper().configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false).writerWithDefaultPrettyPrinter()
        .writeValueAsBytes(configs);
  }
}
