/*
 * Plugin module descriptor that builds one JiraAdminContext from a module element and returns that
 * same instance from getModule. init copies the module key, a logo URL, the title, the active
 * admin section and tab, and the back label from attributes. It adds an absolute back URL only
 * when a back-url attribute exists.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import javax.annotation.Nonnull;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraAdminContextModuleDescriptor extends AbstractModuleDescriptor<JiraAdminContext> {

    private final JiraAdminContext jiraAdminContext = new JiraAdminContext();
    private final ApplicationProperties applicationProperties;

    @Autowired
    public JiraAdminContextModuleDescriptor(@ComponentImport ModuleFactory moduleFactory, @ComponentImport ApplicationProperties applicationProperties) {
        super(moduleFactory);
        this.applicationProperties = applicationProperties;
    }

    @Override
    public void init(@Nonnull Plugin plugin, @Nonnull Element element) {
        super.init(plugin, element);
        // Same logo convention as the Confluence descriptor: the absolute base URL plus this
        // module's download resource path for app-logo.png.
        String logo = applicationProperties.getBaseUrl(UrlMode.ABSOLUTE) + "/download/resources/" + getCompleteKey() + "/app-logo.png";
        jiraAdminContext.setKey(getKey());
        jiraAdminContext.setLogo(logo);
        jiraAdminContext.setTitle(element.attributeValue("title-i18n"));
        jiraAdminContext.setAdminActiveSection(element.attributeValue("admin-active-section"));
        jiraAdminContext.setAdminActiveTab(element.attributeValue("admin-active-tab"));
        jiraAdminContext.setBack(element.attributeValue("back-i18n"));
        // back-url is treated as a path after the base URL, so /plugins/servlet/x becomes base URL
        // + /plugins/servlet/x; when the attribute is absent, setBackUrl is not called.
        if (element.attributeValue("back-url") != null) {
            String backUrl = applicationProperties.getBaseUrl(UrlMode.ABSOLUTE) + element.attributeValue("back-url");
            jiraAdminContext.setBackUrl(backUrl);
        }
    }

    @Override
    public JiraAdminContext getModule() {
        return jiraAdminContext;
    }
}
