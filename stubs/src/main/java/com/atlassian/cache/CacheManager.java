// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.cache;

public interface CacheManager {

    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);
}
