package com.zenvozo.ade.core.cache;

/**
 * Keyed store of loaded values; where and how long they are kept is the manager's business.
 */
public class Cache<T> {

    /**
     * Storage behind a cache (memory, disk).
     */
    public interface Manager<T> {

        T get(String key);

        void put(String key, T value);
    }

    private final Manager<T> manager;

    public Cache(Manager<T> manager) {
        this.manager = manager;
    }

    /**
     * A null key reads as a miss without asking the manager.
     */
    public synchronized T get(String key) {
        return key == null ? null : manager.get(key);
    }

    /**
     * Null keys and values are dropped silently, so a manager never stores null.
     */
    public synchronized void put(String key, T value) {
        if (key != null && value != null) {
            manager.put(key, value);
        }
    }
}
