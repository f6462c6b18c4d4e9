package com.zenvozo.carrymap.sdk.gps;

import com.zenvozo.carrymap.sdk.Native;

import java.io.IOException;

/**
 * Reads the tracks, routes and waypoints of a GPS file one after another.
 */
public class GPSReader {
    private final long handle;

    public GPSReader(String path) throws IOException {
        handle = Native.GPSReaderCreate(path);
        // A zero handle means the engine could not open the file. Throwing here keeps the other
        // methods from running on a zero handle.
        if (handle == 0) {
            throw new IOException("Cannot read GPS file " + path);
        }
    }

    /**
     * The metadata of the whole file.
     */
    public GPSMetadata getMetadata() {
        long metadata = Native.GPSReaderGetMetadata(handle);
        return metadata == 0 ? null : new GPSMetadata(metadata);
    }

    /**
     * The next object, null after the last.
     */
    public GPSObject nextObject() {
        long object = Native.GPSReaderNextObject(handle);
        return object == 0 ? null : new GPSObject(object);
    }

    public void dispose() {
        // Releases the native reader, so nothing may be called on this object afterwards.
        Native.ObjectRelease(handle);
    }
}
