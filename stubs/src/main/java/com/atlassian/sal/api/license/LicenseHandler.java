// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.sal.api.license;

import java.util.Collection;

public interface LicenseHandler {

    String getServerId();

    Collection<MultiProductLicenseDetails> getAllProductLicenses();
}
