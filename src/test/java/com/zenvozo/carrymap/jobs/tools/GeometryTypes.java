package com.zenvozo.carrymap.jobs.tools;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's answer to which kind of geometry a handle it created holds. */
@Implements(Native.class)
public class GeometryTypes {

    private static final long BASE = 1000;

    @Implementation
    protected static long GeometryCreate(int type, boolean hasZs, boolean hasMs) {
        // The handle carries the type: type 3 gives 1003, and GeometryGetType gives 3 back;
        // handles not above 1000 answer 0.
        return BASE + type;
    }

    @Implementation
    protected static int GeometryGetType(long handle) {
        return handle > BASE ? (int) (handle - BASE) : 0;
    }
}
