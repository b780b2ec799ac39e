/*
 * Builds one storage-format report from all support modules returned by SupportService, in the
 * order of that list. Each module first fills its own new parameter map through enhanceInfo and
 * then renders its report from that map. Non-blank reports are joined with no separator between
 * them.
 */
package ch.ixdenor.atlassian.plugins.administration.service;

import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;
import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageFormatReportService {

    private final SupportService supportService;

    @Autowired
    public StorageFormatReportService(SupportService supportService) {
        this.supportService = supportService;
    }

    public String getStorageFormatReport() {

        List<SupportModuleDescriptor> supportModuleDescriptors = supportService.getSupportModuleDescriptors();

        StringBuilder builder = new StringBuilder();

        for (SupportModuleDescriptor supportModuleDescriptor : supportModuleDescriptors) {

            SupportProvider module = supportModuleDescriptor.getModule();

            // create simple map for parameters
            Map<String, Object> params = new HashMap<>();

            // enhanceInfo must run before getStorageFormatReport, because the report is built from
            // the parameters it adds. The map is created new in each pass, so no module sees
            // values added by another.
            module.enhanceInfo(params);

            String supportInfo = module.getStorageFormatReport(params);

            if (StringUtils.isNotBlank(supportInfo)) {
                builder.append(supportInfo);
            }
        }

        // Empty string when there are no modules or every module returned a blank report.
        return builder.toString();
    }
}
