// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.cache;

import javax.annotation.Nonnull;

public interface CacheLoader<K, V> {

    @Nonnull
    V load(@Nonnull K key);
}
