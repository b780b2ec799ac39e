/*
 * Reports a valid license when any product license installed in the host names one of two
 * organisations, whatever plugin's license manager is passed in. Otherwise it returns null. This
 * provider never asks for license errors to be shown.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseCheckProvider;
import ch.ixdenor.atlassian.plugins.administration.api.license.LicenseStatus;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.license.MultiProductLicenseDetails;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IxdenorLicenseCheckProvider implements LicenseCheckProvider {

    private final LicenseHandler licenseHandler;

    @Autowired
    public IxdenorLicenseCheckProvider(@ComponentImport LicenseHandler licenseHandler) {
        this.licenseHandler = licenseHandler;
    }

    @Override
    public LicenseStatus getLicenseStatus(PluginLicenseManager pluginLicenseManager) {
        if (isIxdenorLicense()) {
            return LicenseStatus.VALID_LICENSE;
        }
        // Null, not an invalid status, when no installed license matches.
        return null;
    }

    @Override
    public boolean showLicenseErrors(PluginLicenseManager pluginLicenseManager) {
        // False for every plugin; the argument is not read.
        return false;
    }

    private boolean isIxdenorLicense() {
        // The host licenses are fetched again on each call, and nothing is cached between calls.
        Collection<MultiProductLicenseDetails> allProductLicenses = licenseHandler.getAllProductLicenses();

        for (MultiProductLicenseDetails allProductLicens : allProductLicenses) {
            // contains is a case-sensitive substring test. "ixdenor AG" matches but "Ixdenor" does
            // not, and the first match in any license ends the scan.
            if (allProductLicens.getOrganisationName().contains("ixdenor")) {
                return true;
            }
            // Communardo licenses are accepted as well
            if (allProductLicens.getOrganisationName().contains("Communardo")) {
                return true;
            }
        }

        return false;
    }
}
