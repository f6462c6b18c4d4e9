package com.zenvozo.carrymap.sdk.gps.gpx;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.gps.GPSWriter;

/**
 * Writes a GPX file.
 */
public class GPXWriter extends GPSWriter {

    /**
     * @param creator the program named as the file's creator
     */
    public GPXWriter(String path, String creator) {
        // The engine creates the file at path. GPSWriter keeps the handle and releases it on
        // dispose.
        super(Native.GPXWriterCreate(path, creator));
    }
}
