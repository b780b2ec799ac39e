/*
 * Contract for saving and fetching the last view time recorded for a pair of key and user key,
 * annotated transactional at interface level.
 */
package ch.ixdenor.atlassian.plugins.administration.dao.lastview;

import ch.ixdenor.atlassian.plugins.administration.entity.ao.InAppLastView;

import java.util.Date;

import javax.transaction.Transactional;

@Transactional
public interface InAppLastViewDao {
    InAppLastView saveInAppLastView(String key, String userKey, Date lastViewTime);
    InAppLastView getInAppLastView(String key, String userKey);
}
