package com.zenvozo.carrymap.sdk.detected;

/**
 * A map layer whose features can be found and reported as {@link DetectRow}s.
 */
public interface Detectable {
}
