/*
 * Writes and reads named string properties kept per app key.
 */
package ch.ixdenor.atlassian.plugins.administration.service;

public interface AppPropertyService {

    void writeProperty(String appKey, String name, String value);

    String readProperty(String appKey, String name);
}
