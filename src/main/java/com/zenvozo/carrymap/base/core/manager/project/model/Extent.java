package com.zenvozo.carrymap.base.core.manager.project.model;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A rectangle of the map, with the coordinate system it is given in as well-known text.
 */
@Root(name = "extent", strict = false)
public class Extent implements Serializable {

    private static final long serialVersionUID = -4836233618937520566L;

    /**
     * The four corners are required, so reading a file that lacks one fails.
     */
    @Attribute(name = "xmin")
    private double xMin;
    @Attribute(name = "ymin")
    private double yMin;
    @Attribute(name = "xmax")
    private double xMax;
    @Attribute(name = "ymax")
    private double yMax;
    @Attribute(name = "wkt", required = false)
    private String wkt;

    public Extent() {
    }

    /** The rectangle; null when its coordinate system is not known. */
    public Envelope toEnvelope() {
        // Numbers without a coordinate system cannot be placed on the map, so no envelope is made
        // even though they were read.
        if (wkt == null || wkt.isEmpty()) {
            return null;
        }
        return new Envelope(xMin, yMin, xMax, yMax, new SpatialReference(wkt, SpatialReference.Type.WKT));
    }
}
