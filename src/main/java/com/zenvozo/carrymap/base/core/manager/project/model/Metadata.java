package com.zenvozo.carrymap.base.core.manager.project.model;

import com.zenvozo.carrymap.base.core.MapPackage;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * What a project records besides its layers: its description and where the map was when it was
 * saved, as a position or, in older files, as an extent.
 */
@Root(name = "metadata", strict = false)
public class Metadata implements Serializable {

    private static final long serialVersionUID = 2911829713683617815L;

    @Element(name = "description", required = false)
    private Description description;

    @Element(name = "position", required = false)
    private Position position;

    @Element(name = "extent", required = false)
    private Extent extent;

    public Metadata() {
    }

    public Description getDescription() {
        return description;
    }

    /** Where the map was when the project was saved; null when not recorded. */
    public MapPackage.Position getCurrentPosition() {
        // A new package position on each call, built from the stored values.
        return position == null ? null : position.toPackagePosition();
    }

    public void setCurrentPosition(MapPackage.Position position) {
        // The values are copied, so later changes to the given position are not seen.
        this.position = position == null ? null : new Position(position);
    }

    /** The map extent older project files record instead of a position; null when none. */
    public Extent getCurrentExtent() {
        return extent;
    }

    /**
     * Centre, scale and coordinate system of the map.
     */
    @Root(name = "position", strict = false)
    public static class Position implements Serializable {

        private static final long serialVersionUID = -1409556069917101409L;

        /**
         * x, y and scale are required, so a position lacking one fails to read.
         */
        @Attribute(name = "x")
        private double x;
        @Attribute(name = "y")
        private double y;
        @Attribute(name = "scale")
        private double scale;
        /**
         * An Integer, so a missing wkid stays null rather than reading as 0.
         */
        @Attribute(name = "wkid", required = false)
        private Integer wkid;
        @Element(name = "wkt", required = false, data = true)
        private String wkt;
        @Element(name = "projection", required = false, data = true)
        private String projection;

        public Position() {
        }

        Position(MapPackage.Position position) {
            x = position.getX();
            y = position.getY();
            scale = position.getPlanarScale();
            // The position must carry a coordinate system, as its parts are read from it.
            MapPackage.CoordinateSystem system = position.getCoordinateSystem();
            wkid = system.getWkid();
            wkt = system.getWkt();
            projection = system.getProjection();
        }

        MapPackage.Position toPackagePosition() {
            return new MapPackage.Position(x, y, scale,
                    new MapPackage.CoordinateSystem(wkid, wkt, projection == null ? "" : projection));
        }
    }
}
