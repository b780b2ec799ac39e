/*
 * Finds an admin context by key, applying context overrides, and tells whether the host runs AUI
 * 9.
 */
package ch.ixdenor.atlassian.plugins.administration.service;

import ch.ixdenor.atlassian.plugins.administration.descriptor.AdminContext;

import java.util.Map;

public interface AdminContextService {

    AdminContext getAdminContext(String key, Map<String, Object> context);

    Boolean isAUI9();
}
