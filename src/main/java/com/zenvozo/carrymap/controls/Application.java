package com.zenvozo.carrymap.controls;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application of the map controls: besides the ADE set-up it keeps objects under a key for the
 * life of the process, so that a screen can hand a live object to the next one.
 */
public class Application extends com.zenvozo.ade.core.Application {

    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    /**
     * Keeps the object under the key, replacing any earlier one; a null object removes the key.
     */
    public void putObject(String key, Object object) {
        if (object == null) {
            objects.remove(key);
        } else {
            objects.put(key, object);
        }
    }

    /**
     * The object kept under the key, or null; with remove set it is released as well.
     */
    public Object getObject(String key, boolean remove) {
        return remove ? objects.remove(key) : objects.get(key);
    }

    public void removeObject(String key) {
        objects.remove(key);
    }
}
