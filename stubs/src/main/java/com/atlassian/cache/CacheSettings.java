// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.cache;

/**
 * Settings of a cache; null means the host's default.
 */
public class CacheSettings {

    private final Integer maxEntries;
    private final Long expireAfterAccessMillis;
    private final boolean flushable;
    private final boolean remote;

    CacheSettings(Integer maxEntries, Long expireAfterAccessMillis, boolean flushable, boolean remote) {
        this.maxEntries = maxEntries;
        this.expireAfterAccessMillis = expireAfterAccessMillis;
        this.flushable = flushable;
        this.remote = remote;
    }

    public Integer getMaxEntries() {
        return maxEntries;
    }

    public Long getExpireAfterAccess() {
        return expireAfterAccessMillis;
    }
}
