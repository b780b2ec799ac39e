/*
 * Plugin module descriptor that turns a module element into a single AdminContext. init copies the
 * module key, a logo URL and the element's attributes into the context. getModule returns that
 * same instance, so every caller shares one object per descriptor and sees the configured values
 * only after init has run.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import javax.annotation.Nonnull;

import lombok.extern.slf4j.Slf4j;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class AdminContextModuleDescriptor extends AbstractModuleDescriptor<AdminContext> {

    private final ApplicationProperties applicationProperties;

    /**
     * Created once with its defaults and filled in place by init; the final field means it is
     * never replaced.
     */
    private final AdminContext adminContext = new AdminContext();

    @Autowired
    public AdminContextModuleDescriptor(@ComponentImport ModuleFactory moduleFactory, @ComponentImport ApplicationProperties applicationProperties) {
        super(moduleFactory);
        this.applicationProperties = applicationProperties;
    }

    @Override
    public void init(@Nonnull Plugin plugin, @Nonnull Element element) throws PluginParseException {
        super.init(plugin, element);
        // Builds the logo URL from the base URL and this module's complete key, for example base
        // URL + /download/resources/pluginKey:moduleKey/app-logo.png.
        String logo = applicationProperties.getBaseUrl(UrlMode.ABSOLUTE) + "/download/resources/" + getCompleteKey() + "/app-logo.png";
        log.trace(adminContext.toString());
        adminContext.setKey(getKey());
        adminContext.setLogo(logo);
        adminContext.setTitle(element.attributeValue("title-i18n"));
        adminContext.setSelectedConfluenceWebItem(element.attributeValue("selectedConfluenceWebItem"));
        // An absent attribute gives null, which these three setters ignore, so their defaults
        // stay.
        adminContext.setDiscoverUrl(element.attributeValue("discoverUrl"));
        adminContext.setDocumentationUrl(element.attributeValue("documentationUrl"));
        adminContext.setUtmCampaign(element.attributeValue("utmCampaign"));
        log.debug(adminContext.toString());
    }


    @Override
    public AdminContext getModule() {
        return adminContext;
    }
}
