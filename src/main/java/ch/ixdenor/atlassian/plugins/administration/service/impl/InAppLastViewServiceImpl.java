/*
 * Records and reads the time a user last viewed something identified by a key, keeping a DAO as
 * the store and a shared cache in front of it. The key and user key are joined with ";;" to form
 * one cache key. On a cache miss, the loader splits that key back apart and reads the value from
 * the DAO. A save writes to the DAO first and then puts the DAO's returned value into the cache,
 * so reads right after a save hit the cache.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl;

import ch.ixdenor.atlassian.plugins.administration.dao.lastview.InAppLastViewDao;
import ch.ixdenor.atlassian.plugins.administration.dao.lastview.InAppLastViewDto;
import ch.ixdenor.atlassian.plugins.administration.service.InAppLastViewService;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.annotation.Nonnull;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class InAppLastViewServiceImpl implements InAppLastViewService {

    /**
     * The loader splits on the first occurrence of this separator, so a view key must not contain
     * ";;", while a user key may.
     */
    private static final String CACHE_KEY_SEPARATOR = ";;";
    private static final String CACHE_NAME = "ch.ixdenor.atlassian.plugins.ixdenor-admin.api.lastviewtime";

    /**
     * The cache holds at most 10000 entries and can be flushed. It is shared across nodes, and an
     * entry is dropped two hours after its last access. The next read then reloads it from the
     * DAO.
     */
    private final static CacheSettings CACHE_SETTINGS =
            new CacheSettingsBuilder()
                    .maxEntries(10000)
                    .flushable()
                    .remote()
                    .expireAfterAccess(2, TimeUnit.HOURS)
                    .build();

    private final InAppLastViewDao inAppLastViewDao;
    private final Cache<String, InAppLastViewDto> cache;

    public InAppLastViewServiceImpl(InAppLastViewDao inAppLastViewDao, @ComponentImport CacheManager cacheManager) {
        this.inAppLastViewDao = inAppLastViewDao;
        this.cache = cacheManager.getCache(CACHE_NAME, new InAppLastViewCacheLoader(), CACHE_SETTINGS);
        // A cache looked up by name may already hold entries, so it is emptied whenever this
        // component is created. The first reads after that go to the DAO.
        this.cache.removeAll();
    }

    @Override
    public void saveLastViewTime(String key, String userKey) {
        cache.put(key + CACHE_KEY_SEPARATOR + userKey, new InAppLastViewDto(inAppLastViewDao.saveInAppLastView(key, userKey, new Date())));
    }

    @Override
    public InAppLastViewDto getLastViewTime(String key, String userKey) {
        // On a miss, the cache calls InAppLastViewCacheLoader, which reads from the DAO and stores
        // the result under this key.
        return cache.get(key + CACHE_KEY_SEPARATOR + userKey);
    }

    private InAppLastViewDto loadLastViewTime(String key, String userKey) {
        return new InAppLastViewDto(inAppLastViewDao.getInAppLastView(key, userKey));
    }

    private class InAppLastViewCacheLoader implements CacheLoader<String, InAppLastViewDto> {

        @Nonnull
        @Override
        public InAppLastViewDto load(@Nonnull String cacheKey) {
            // Pattern.quote makes the separator match literally. With a limit of 2, "page1;;alice"
            // gives ["page1", "alice"]. A key with no separator leaves one element, and reading
            // index 1 then throws.
            String[] cacheKeyPart = cacheKey.split(Pattern.quote(CACHE_KEY_SEPARATOR), 2);
            String key = cacheKeyPart[0];
            String userKey = cacheKeyPart[1];
            return loadLastViewTime(key, userKey);
        }
    }

}
