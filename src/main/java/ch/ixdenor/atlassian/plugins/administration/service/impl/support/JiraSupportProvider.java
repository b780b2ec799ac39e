/*
 * Adds Jira facts to the shared host info map during the support export. It records the setup
 * type, the database type and the file encoding. The setup type is "datacenter" when the instance
 * is clustered and "server" otherwise. The database type comes from the system info utilities, and
 * the encoding comes from the sanitised Jira properties.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.AbstractPlatformSupportProvider;
import ch.ixdenor.atlassian.plugins.administration.api.support.PlatformInformationService;

import com.atlassian.jira.config.properties.JiraProperties;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.system.ExtendedSystemInfoUtils;
import com.atlassian.jira.util.system.ExtendedSystemInfoUtilsImpl;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class JiraSupportProvider extends AbstractPlatformSupportProvider {

  private final Logger logger = Logger.getLogger(this.getClass());

  private final I18nHelper i18nHelper;
  private final ExtendedSystemInfoUtils extendedSystemInfoUtils;
  private final JiraProperties jiraProperties;

  @Autowired
  public JiraSupportProvider(
      PlatformInformationService platformInformationService,
      @JiraImport I18nHelper i18nHelper,
      @JiraImport JiraProperties jiraProperties) {
    super(platformInformationService);
    this.i18nHelper = i18nHelper;
    // The utilities are built here from the injected I18nHelper rather than injected, so each
    // provider instance holds its own copy.
    this.extendedSystemInfoUtils = new ExtendedSystemInfoUtilsImpl(this.i18nHelper);
    this.jiraProperties = jiraProperties;
  }

  @Override
  public String getStorageFormatReport(Map<String, Object> props) {
    return "";
  }

  @Override
  public void enhanceInfo(Map<String, Object> info) {
    if (extendedSystemInfoUtils.isClustered()) {
      info.put("setupType", "datacenter");
    } else {
      info.put("setupType", "server");
    }

    // The database type is reached through the system info utilities wrapped by the extended
    // utilities.
    info.put("database", this.extendedSystemInfoUtils.getSystemInfoUtils().getDatabaseType());

    // Uses the sanitised property view. If "file.encoding" is missing from it, the lookup yields
    // null and that null is what gets stored under "encoding".
    Map<String, String> systemProps = jiraProperties.getSanitisedProperties();
    info.put("encoding", systemProps.get("file.encoding"));
  }

  @Override
  public void enhanceZipFile(ZipOutputStream zipOutputStream) {}
}
