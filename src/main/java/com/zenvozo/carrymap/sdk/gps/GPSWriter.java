package com.zenvozo.carrymap.sdk.gps;

import com.zenvozo.carrymap.sdk.Native;

import java.util.Calendar;

/**
 * Writes tracks, routes and waypoints into a GPS file. Elements are opened with begin* and closed
 * with {@link #endElement()}; the file is complete once the writer is disposed.
 */
public class GPSWriter {
    private long handle;

    protected GPSWriter(long handle) {
        this.handle = handle;
    }

    public void beginTrack() {
        // Must be closed with endElement, and track segments are opened inside it.
        Native.GPSWriterBeginTrack(handle);
    }

    public void beginTrackSegment() {
        Native.GPSWriterBeginTrackSegment(handle);
    }


    public void endElement() {
        Native.GPSWriterEndElement(handle);
    }

    /**
     * The metadata of the element opened last.
     */
    public void writeMetadata(GPSMetadata metadata) {
        // metadata must not be null, because its handle is read directly.
        Native.GPSWriterWriteMetadata(handle, metadata.getHandle());
    }

    public void writePoint(GPSPoint point) {
        // A Calendar is passed on as its Date. A Date or null passes unchanged.
        Object time = point.getTime() instanceof Calendar ? ((Calendar) point.getTime()).getTime() : point.getTime();
        Native.GPSWriterWritePoint(handle, point.getLongitude(), point.getLatitude(),
                point.getZ() == null ? Double.NaN : point.getZ(), time);
    }

    public void writeWayPoint(GPSWayPoint wayPoint) {
        Native.GPSWriterWriteWayPoint(handle, wayPoint.getHandle());
    }

    /**
     * Finishes and closes the file.
     */
    public void dispose() {
        // The handle is zeroed so a second dispose does nothing and the file is finished only
        // once.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }
}
