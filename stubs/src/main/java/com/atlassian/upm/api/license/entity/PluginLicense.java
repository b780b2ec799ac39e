// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

public interface PluginLicense {

    Option<LicenseError> getError();

    boolean isValid();

    boolean isEvaluation();

    boolean isMaintenanceExpired();

    Option<String> getSupportEntitlementNumber();

    Option<DateTime> getExpiryDate();

    Option<Partner> getPartner();
}
