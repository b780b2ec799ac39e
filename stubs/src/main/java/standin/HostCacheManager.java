// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Caches on Guava, one per name, honouring the maximum entries and the expiry after access.
 */
class HostCacheManager implements CacheManager {

    private final Map<String, Cache<?, ?>> caches = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        return (Cache<K, V>) caches.computeIfAbsent(name, n -> create(loader, settings));
    }

    private static <K, V> Cache<K, V> create(CacheLoader<K, V> loader, CacheSettings settings) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (settings.getMaxEntries() != null) {
            builder.maximumSize(settings.getMaxEntries());
        }
        if (settings.getExpireAfterAccess() != null) {
            builder.expireAfterAccess(settings.getExpireAfterAccess(), TimeUnit.MILLISECONDS);
        }
        // Settings other than these two, such as the expiry after write, are not applied in this
        // stub, whereas the host's caches honour them.
        LoadingCache<K, V> cache = builder.build(com.google.common.cache.CacheLoader.from(loader::load));
        return new Cache<>() {
            @Override
            public V get(K key) {
                return cache.getUnchecked(key);
            }

            @Override
            public void put(K key, V value) {
                cache.put(key, value);
            }

            @Override
            public void removeAll() {
                cache.invalidateAll();
            }
        };
    }
}
