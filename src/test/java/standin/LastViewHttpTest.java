/*
 * Covers the last-view-time REST endpoint, the installed-apps query, and the DAO and cache behind
 * them. Most tests use the shared confluence host. The restart test gets its own home directory,
 * so the second host started on that home reads what the first one stored.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import ch.ixdenor.atlassian.plugins.administration.dao.lastview.InAppLastViewDao;
import ch.ixdenor.atlassian.plugins.administration.entity.ao.InAppLastView;
import ch.ixdenor.atlassian.plugins.administration.service.impl.InAppLastViewServiceImpl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class LastViewHttpTest {

    /**
     * Callers append the key value to this path.
     */
    static final String LAST_VIEW = "/rest/ixdenor-admin/1.0/last-view-time?key=";
    final ObjectMapper mapper = new ObjectMapper();

    @Test
    void answersWhichAppsAreInstalled() throws Exception {
        StandInHost host = Hosts.shared("confluence");
        // appKey may repeat, and each key gets its own result entry whether it is installed or
        // not, so two keys give two results. With no appKey the list is empty.
        Map<String, Object> status = mapper.readValue(Hosts.get(host, "user",
                "/rest/ixdenor-admin/1.0/apps?appKey=com.example.other-app&appKey=no.such.app").body(), Map.class);
        assertEquals(Map.of("appKey", "com.example.other-app", "installed", true), ((List<?>) status.get("results")).stream()
                .filter(r -> ((Map<?, ?>) r).get("appKey").equals("com.example.other-app")).findFirst().orElseThrow());
        assertEquals(2, ((List<?>) status.get("results")).size());
        assertEquals("{\"results\":[]}", Hosts.get(host, "user", "/rest/ixdenor-admin/1.0/apps").body());
    }

    @Test
    void storesEachUsersLastViewAcrossARestart() throws Exception {
        File home = Files.createTempDirectory("last-view").toFile();
        StandInHost host = Hosts.start("confluence", home, "");
        try {
            // A POST without a body records the current time for the signed-in user and answers
            // 204.
            assertEquals(204, Hosts.send(host, "admin", "POST", LAST_VIEW + "news", null, HttpResponse.BodyHandlers.ofString()).statusCode());
            long viewed = lastView(host, "admin", "news");
            assertNotEquals(0L, viewed);
            // Views are stored per user and per key, and 0 means never viewed.
            assertEquals(0L, lastView(host, "user", "news"));
            assertEquals(0L, lastView(host, "admin", "other"));
            // Restarting on the same home returns the same time, so the value is kept under the
            // home directory and not only in memory.
            host.stop();
            host = Hosts.start("confluence", home, "");
            assertEquals(viewed, lastView(host, "admin", "news"));
        } finally {
            // host is reassigned at the restart, so this stops whichever instance was started
            // last.
            host.stop();
        }
    }

    @Test
    void daoUpdatesTheOneRowOfAKeyAndUser() {
        StandInHost host = Hosts.shared("confluence");
        InAppLastViewDao dao = host.getContext().getBean(InAppLastViewDao.class);
        // The key "dao" keeps these rows apart from other tests' rows on the shared host. Two
        // saves for u1 update one row, so "dao" has 2 rows (u1 and u2), u1 reads the later 2000,
        // and the unseen u3 reads null.
        dao.saveInAppLastView("dao", "u1", new Date(1000));
        dao.saveInAppLastView("dao", "u1", new Date(2000));
        dao.saveInAppLastView("dao", "u2", new Date(3000));
        InAppLastView[] rows = host.getContext().getBean(ActiveObjects.class).find(InAppLastView.class, Query.select().where("KEY = ?", "dao"));
        assertEquals(2, rows.length);
        assertEquals(2000, dao.getInAppLastView("dao", "u1").getLastViewTime().getTime());
        assertNull(dao.getInAppLastView("dao", "u3"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void cacheKeySplitsAtTheFirstSeparator() {
        // The cache mock only lets the constructor finish; the test needs the loader handed to
        // getCache.
        CacheManager cacheManager = mock(CacheManager.class);
        when(cacheManager.getCache(any(), any(), any())).thenReturn(mock(com.atlassian.cache.Cache.class));
        InAppLastViewDao dao = mock(InAppLastViewDao.class);
        new InAppLastViewServiceImpl(dao, cacheManager);
        ArgumentCaptor<CacheLoader<String, ?>> loader = ArgumentCaptor.forClass(CacheLoader.class);
        verify(cacheManager).getCache(any(), loader.capture(), any());
        // The key is split at the first ";;", so "news;;u1;;x" becomes key "news" and user
        // "u1;;x", and a user name that contains the separator stays whole.
        loader.getValue().load("news;;u1;;x");
        verify(dao).getInAppLastView(eq("news"), eq("u1;;x"));
    }

    private long lastView(StandInHost host, String user, String key) throws Exception {
        // The value is read as Number because Jackson gives Integer for small values and Long for
        // large ones.
        return ((Number) mapper.readValue(Hosts.get(host, user, LAST_VIEW + key).body(), Map.class).get("lastViewTime")).longValue();
    }
}
