/*
 * Plugin module descriptor for SupportProvider modules that also reads a platform attribute and a
 * list of credit names from the module element. init collects the credits and shuffles them once,
 * so their order is random for each init but fixed afterwards. getPlatformId and getCredits expose
 * those values. getModule delegates to the module factory on each call, passing the configured
 * module class name.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SupportModuleDescriptor extends AbstractModuleDescriptor<SupportProvider> {

    /**
     * getCredits returns this list itself rather than a copy.
     */
    private final List<String> credits = new ArrayList<>();
    private String platform;

    @Autowired
    public SupportModuleDescriptor(@ComponentImport ModuleFactory moduleFactory) {
        super(moduleFactory);
    }

    @Override
    public void init(@Nonnull Plugin plugin, @Nonnull Element element) throws PluginParseException {
        super.init(plugin, element);
        this.platform = element.attributeValue("platform");
        // retrieve credits
        Element creditsElement = element.element("credits");
        if (creditsElement != null) {
            List<Element> credits = creditsElement.elements("credit");
            for (Element credit : credits) {
                // only use credits with name
                Element name = credit.element("name");
                // no doublette allowed right now
                if (name != null && StringUtils.isNotBlank(name.getText()) && !this.credits.contains(name.getTextTrim())) {
                    this.credits.add(name.getTextTrim());
                }
            }
            // With no credits element the list is left untouched and is not shuffled.
            Collections.shuffle(this.credits);
        }
    }

    public String getPlatformId() {
        return this.platform;
    }

    public List<String> getCredits() {
        return this.credits;
    }

    @Override
    public SupportProvider getModule() {
        return moduleFactory.createModule(super.moduleClassName, this);
    }
}
