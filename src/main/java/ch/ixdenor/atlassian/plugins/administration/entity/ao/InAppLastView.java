package ch.ixdenor.atlassian.plugins.administration.entity.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.NotNull;

/**
 * The last time a user viewed something of an app, one row per key and user. Columns: KEY,
 * USER_KEY, LAST_VIEW_TIME.
 */
public interface InAppLastView extends Entity {

    @NotNull
    String getKey();

    void setKey(String key);

    @NotNull
    String getUserKey();

    void setUserKey(String userKey);

    Date getLastViewTime();

    void setLastViewTime(Date lastViewTime);
}
