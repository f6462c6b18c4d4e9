/*
 * Holds an engine identify result and hands its hits out one at a time as feature rows. The static
 * identify projects the point into the map's spatial reference and asks the engine, with or
 * without a tolerance. It returns null instead of an empty result and releases any handle it won't
 * keep. nextRow walks the hits by index, and onDispose releases the handle.
 */
package com.zenvozo.carrymap.sdk.identify;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.Layer;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.detected.Detectable;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

/**
 * The features of a map that the engine found at a point, nearest first.
 */
public class IdentifyResult extends DetectResult {
    private final long handle;
    private final Detectable detectable;
    private final TrackCancel trackCancel;
    /**
     * Position of the next hit to examine. It only grows, so each hit is handed out at most once.
     */
    private int index;

    IdentifyResult(long handle, Detectable detectable, TrackCancel trackCancel) {
        this.handle = handle;
        this.detectable = detectable;
        this.trackCancel = trackCancel;
    }

    /**
     * The features of the map at the point; null when there are none.
     *
     * @param tolerance how far from the point a feature may be, in device pixels; null for the
     *                  engine's default
     */
    public static IdentifyResult identify(Detectable detectable, Map map, GeoPoint point,
                                          DisplayTransformation transformation, Integer tolerance,
                                          TrackCancel trackCancel) {
        GeoPoint p = point.project(map.getSpatialReference());
        // A missing transformation is passed to the engine as handle 0.
        long dt = transformation == null ? 0 : transformation.getHandle();
        long handle = tolerance == null ? Native.MapIdentify(map.getHandle(), p.getX(), p.getY(), dt)
                : Native.MapIdentifyWithTolerance(map.getHandle(), p.getX(), p.getY(), tolerance, dt);
        // An empty result is released at once, so the caller never has to dispose an object it
        // never received.
        if (handle == 0 || Native.IdentifyResultGetCount(handle) == 0) {
            if (handle != 0) {
                Native.ObjectRelease(handle);
            }
            return null;
        }
        return new IdentifyResult(handle, detectable, trackCancel);
    }

    @Override
    public Detectable getDetectable() {
        return detectable;
    }

    @Override
    public synchronized DetectRow nextRow() {
        // A cancelled TrackCancel ends the walk the same way the last hit does, by returning null.
        if (isDispose() || (trackCancel != null && !trackCancel.isContinue())) {
            return null;
        }
        int count = Native.IdentifyResultGetCount(handle);
        // Hits whose layer is not a FeatureLayer are skipped but still used up. With hits
        // [feature, other, feature], successive calls return hits 0 and 2, then null.
        while (index < count) {
            int i = index++;
            Layer layer = Layer.fromHandle(Native.IdentifyResultGetFeatureLayer(handle, i));
            if (layer instanceof FeatureLayer) {
                return new FeatureRow(detectable, (FeatureLayer) layer, Native.IdentifyResultGetOID(handle, i),
                        Native.IdentifyResultGetCaption(handle, i), null,
                        Native.IdentifyResultGetDistance(handle, i), null);
            }
        }
        return null;
    }

    @Override
    protected void onDispose() {
        Native.ObjectRelease(handle);
    }
}
