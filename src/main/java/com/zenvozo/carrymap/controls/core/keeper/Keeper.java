package com.zenvozo.carrymap.controls.core.keeper;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands an object that can't or shouldn't be serialized through an Intent or a Bundle inside the
 * same process. Only a key is serialized; the object waits in a process-wide registry until it is
 * polled.
 */
public class Keeper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Static and in memory only: after the process dies a deserialized Keeper polls null.
     */
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();

    /**
     * Only this key is serialized; each Keeper gets a new one, and its copies find the same
     * object.
     */
    private final String key = UUID.randomUUID().toString();

    public Keeper(T value) {
        // A null value is not stored, so poll gives null, as for a released object.
        if (value != null) {
            REGISTRY.put(key, value);
        }
    }

    /** The kept object, which stays available for later polls; null when it is gone. */
    public T poll() {
        return poll(false);
    }

    /** The kept object; with remove set, it is released and later polls give null. */
    @SuppressWarnings("unchecked")
    public T poll(boolean remove) {
        // Objects never polled with remove stay in the registry while the process lives.
        return (T) (remove ? REGISTRY.remove(key) : REGISTRY.get(key));
    }
}
