// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder {

    private Integer maxEntries;
    private Long expireAfterAccessMillis;
    private boolean flushable;
    private boolean remote;

    /**
     * This stub stores a zero or negative count as given, unlike the atlassian-cache builder,
     * which throws IllegalArgumentException.
     */
    public CacheSettingsBuilder maxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
        return this;
    }

    public CacheSettingsBuilder flushable() {
        this.flushable = true;
        return this;
    }

    public CacheSettingsBuilder remote() {
        this.remote = true;
        return this;
    }

    public CacheSettingsBuilder expireAfterAccess(long time, TimeUnit unit) {
        this.expireAfterAccessMillis = unit.toMillis(time);
        return this;
    }

    public CacheSettings build() {
        return new CacheSettings(maxEntries, expireAfterAccessMillis, flushable, remote);
    }
}
