/*
 * Saves and fetches the time a user last viewed something, for each pair of key and user.
 */
package ch.ixdenor.atlassian.plugins.administration.service;

import ch.ixdenor.atlassian.plugins.administration.dao.lastview.InAppLastViewDto;

public interface InAppLastViewService {

    void saveLastViewTime(String key, String userKey);

    InAppLastViewDto getLastViewTime(String key, String userKey);
}
