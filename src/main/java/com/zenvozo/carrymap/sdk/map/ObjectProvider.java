package com.zenvozo.carrymap.sdk.map;

/**
 * Hands out an object that may change or disappear over time, such as the surface or the map
 * controller of a map view; callers ask for it each time they need it.
 */
public abstract class ObjectProvider<T> {

    /**
     * @return the current object, or null when there is none now.
     */
    public abstract T get();
}
