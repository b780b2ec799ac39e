// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.builder.EntityManagerBuilder;

/**
 * ActiveObjects on an HSQLDB file database in the host's home folder, with the Atlassian table
 * and field names (AO_xxxxxx_TABLE, UPPER_CASE columns).
 */
class HostActiveObjects implements ActiveObjects {

    /**
     * The table prefix here is the low 24 bits of the plug-in key's String.hashCode in hex, so the
     * table names need not match those the host makes for the same key.
     */
    private final String url;
    private final EntityManager entityManager;

    HostActiveObjects(File home, String pluginKey) {
        this.url = "jdbc:hsqldb:file:" + new File(home, "database/ao").getPath() + ";hsqldb.write_delay=false";
        String prefix = String.format("AO_%06X_", pluginKey.hashCode() & 0xFFFFFF);
        this.entityManager = EntityManagerBuilder.url(url).username("SA").password("").none()
                .tableNameConverter(new AtlassianTableNameConverter(prefix::concat))
                .fieldNameConverter(new AtlassianFieldNameConverter())
                .build();
    }

    @SuppressWarnings("unchecked")
    void migrate(Class<?>... entities) throws SQLException {
        entityManager.migrate((Class<? extends RawEntity<?>>[]) entities);
    }

    void shutdown() throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            connection.createStatement().execute("SHUTDOWN");
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
