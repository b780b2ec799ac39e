/*
 * Carrier for the result of a plugin's license check: a validity flag, the plugin, and an error
 * title, text and HTML, all held in final fields. The four-argument constructor always produces an
 * invalid status. The five-argument constructor lets the caller choose validity.
 */
package ch.ixdenor.atlassian.plugins.administration.api.license;

import com.atlassian.plugin.Plugin;

public class LicenseStatus {

    /**
     * Shared valid result with empty error strings and a null plugin, so callers must allow
     * getPlugin() to return null.
     */
    public static final LicenseStatus VALID_LICENSE = new LicenseStatus();

    private final String errorTitle;
    private final String errorText;
    private final String errorHtml;
    private final boolean validLicense;
    private final Plugin plugin;

    private LicenseStatus() {
        this.errorTitle = "";
        this.errorText = "";
        this.errorHtml = "";
        this.validLicense = true;
        this.plugin = null;
    }

    public LicenseStatus(Plugin plugin, String errorTitle, String errorText, String errorHtml, boolean validLicense) {
        this.errorTitle = errorTitle;
        this.errorText = errorText;
        this.errorHtml = errorHtml;
        this.validLicense = validLicense;
        this.plugin = plugin;
    }

    public LicenseStatus(Plugin plugin, String errorTitle, String errorText, String errorHtml) {
        this(plugin, errorTitle, errorText, errorHtml,false);
    }

    @Deprecated
    public String getErrorTitle() {
        return errorTitle;
    }

    @Deprecated
    public String getErrorText() {
        return errorText;
    }

    public String getErrorHtml() {
        return errorHtml;
    }

    public boolean isValidLicense() {
        return validLicense;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public String toString() {
        // errorHtml is left out of this text.
        return "LicenseStatus{" + "errorTitle='" + errorTitle + '\'' + ", errorText='" + errorText + '\'' + ", validLicense=" + validLicense + ", plugin=" + plugin + '}';
    }
}
