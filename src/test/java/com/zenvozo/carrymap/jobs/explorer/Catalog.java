package com.zenvozo.carrymap.jobs.explorer;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * An engine that opens every map package, with the protection flags a test gives; a protected
 * package refuses every key but the accepted one; imports find nothing. Keeps the paths opened and the keys tried.
 * Gives this device an id.
 */
@Implements(Native.class)
public class Catalog {

    /**
     * Static like the engine calls it serves; set only through reset.
     */
    static int flags;
    static final List<String> paths = new ArrayList<>();
    static final List<String> keys = new ArrayList<>();
    /** The one key the engine takes for a protected package; none when null. */
    static String accepted;

    static final String DEVICE_ID = "device-7";

    /**
     * Call first in every test: the lists and the accepted key are static and outlive a test.
     */
    static void reset(int protectionFlags) {
        flags = protectionFlags;
        paths.clear();
        keys.clear();
        accepted = null;
    }

    @Implementation
    protected static long MapCatalogOpen(String path) {
        paths.add(path);
        return 7;
    }

    @Implementation
    protected static int MapCatalogGetProtectionFlags(long handle) {
        return flags;
    }

    @Implementation
    protected static int MapCatalogAuthorize(long handle, String deviceId, String key) {
        // Every attempt is logged, a null key included, so a test can check the order of keys
        // tried.
        keys.add(key);
        if (flags == 0) {
            return 0; // ok
        }
        if (key != null && key.equals(accepted)) {
            return 0;
        }
        // A null key counts as no key given.
        return key == null ? 1 : 2; // password required / invalid password
    }

    @Implementation
    protected static String ComputeDeviceId() {
        return DEVICE_ID;
    }

    @Implementation
    protected static long GPKGWorkspaceOpen(String path, boolean readOnly, boolean withRTree, boolean withIndices) {
        // Logged in the same list as catalog opens, so paths shows every file touched, in order.
        paths.add(path);
        return 0;
    }

    @Implementation
    protected static long GPSReaderCreate(String path) {
        paths.add(path);
        return 0;
    }
}
