package com.zenvozo.ade.core.util.collection;

/**
 * Helpers for comparing and searching collection items.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Equality that accepts nulls: two nulls are equal, a null and a value are not.
     */
    public static boolean safeEquals(Object first, Object second) {
        // When first is non-null its own equals decides, so the result is only symmetric if both
        // equals agree.
        return first == null ? second == null : first.equals(second);
    }
}
