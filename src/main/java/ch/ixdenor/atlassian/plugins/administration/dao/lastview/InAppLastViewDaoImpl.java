/*
 * Active Objects persistence for InAppLastView rows matched on key and user key. saveInAppLastView
 * first looks up an existing row through getInAppLastView. It then either updates that row's time
 * or creates a new row, so a single save call acts as an upsert.
 */
package ch.ixdenor.atlassian.plugins.administration.dao.lastview;

import ch.ixdenor.atlassian.plugins.administration.entity.ao.InAppLastView;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Date;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InAppLastViewDaoImpl implements InAppLastViewDao {

    private final ActiveObjects ao;

    @Autowired
    public InAppLastViewDaoImpl(@ComponentImport ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public InAppLastView saveInAppLastView(String key, String userKey, Date lastViewTime) {
        InAppLastView inAppLastView = getInAppLastView(key, userKey);
        if (inAppLastView == null) {
            inAppLastView = ao.create(InAppLastView.class, new DBParam("KEY", key), new DBParam("USER_KEY", userKey), new DBParam("LAST_VIEW_TIME", lastViewTime));
        } else {
            inAppLastView.setLastViewTime(lastViewTime);
            // Active Objects setters change only the entity in memory; save() writes the new time
            // to the database.
            inAppLastView.save();
        }
        return inAppLastView;
    }

    @Override
    public InAppLastView getInAppLastView(String key, String userKey) {
        // If several rows share the pair, the descending order with limit 1 picks the one with the
        // newest LAST_VIEW_TIME.
        Query query = Query.select().limit(1).where("KEY = ? AND USER_KEY = ?", key, userKey).order("LAST_VIEW_TIME DESC");
        InAppLastView[] first = ao.find(InAppLastView.class, query);
        return (first.length == 1) ? first[0] : null;
    }

}
