/*
 * Replaces four native engine calls for the settings tests, so the settings screen can run under
 * Robolectric. The cache size and device id it returns are set by reset(). The maximum cache sizes
 * it is handed and the number of cache clears are recorded in static fields for the tests to read.
 * These fields outlive a single test, so each test calls reset() before it opens a screen.
 */
package com.zenvozo.carrymap.jobs.settings;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records what the settings hand to the engine's cache and gives the device id it computes. */
@Implements(Native.class)
public class NativeRecorder {

    static long cacheSize;
    static String deviceId;
    /**
     * Every requested maximum cache size in call order, so a test can read the first one handed
     * over.
     */
    static final List<Long> maxSizes = new ArrayList<>();
    static int clears;

    /**
     * Clears the recordings as well as setting the answers, so counts from an earlier test don't
     * add up.
     */
    static void reset(long size, String id) {
        cacheSize = size;
        deviceId = id;
        maxSizes.clear();
        clears = 0;
    }

    @Implementation
    protected static long CacheGetSize() {
        return cacheSize;
    }

    @Implementation
    protected static void CacheSetMaxSize(long size) {
        maxSizes.add(size);
    }

    @Implementation
    protected static void CachedTileServiceClearAllCaches() {
        clears++;
    }

    /**
     * The settings screen shows this value as the device id and copies it to the clipboard.
     */
    @Implementation
    protected static String ComputeDeviceId() {
        return deviceId;
    }
}
