package com.velteza.routeoptimizer.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most capacity entries. Reads and writes count as use, and putting a new key into a
 * full map drops the least recently used entry. All methods are synchronized.
 */
public class LRUHashMap<K, V> {

    private final Map<K, V> map;

    public LRUHashMap(final int capacity) {
        map = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}
