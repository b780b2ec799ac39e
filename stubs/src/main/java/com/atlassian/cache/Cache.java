// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.cache;

public interface Cache<K, V> {

    V get(K key);

    void put(K key, V value);

    void removeAll();
}
