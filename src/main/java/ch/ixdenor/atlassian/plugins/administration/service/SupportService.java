package ch.ixdenor.atlassian.plugins.administration.service;

import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;

import java.util.List;
import java.util.zip.ZipOutputStream;

public interface SupportService {

    String getExportFileName();

    void writeSupportZip(ZipOutputStream zipOutputStream);

    /**
     * The enabled support modules that apply to the running platform.
     */
    List<SupportModuleDescriptor> getSupportModuleDescriptors();
}
