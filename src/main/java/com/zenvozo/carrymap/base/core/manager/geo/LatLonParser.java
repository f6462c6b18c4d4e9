/*
 * Converts latitude and longitude strings into a WGS84 GeoPoint, reading each as degrees with
 * optional minutes and seconds and an optional hemisphere letter.
 */
package com.zenvozo.carrymap.base.core.manager.geo;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

public class LatLonParser {

    /**
     * Reads space-separated degrees, minutes and seconds, for example "55 30 36 S": the S gives
     * sign -1, and 55 + 30/60 + 36/3600 = 55.51, so the result is -55.51.
     */
    private static double parseCoordinate(final String latLon) {
        String tmp = latLon.replace(",", ".");
        tmp = tmp.trim();
        int sign = 0;
        // Letters are tried in enum order and only the first one found is used; every occurrence
        // of that letter is removed.
        for (final Type type : Type.values()) {
            if (tmp.contains(type.name())) {
                sign = Type.findCoefficient(type);
                tmp = tmp.replace(type.name(), "");
                break;
            }
        }
        if (sign == 0) {
            sign = 1;
        }
        final String[] parts = tmp.trim().split(" ");
        double sum = 0, tmpDouble;
        // Parts after the third are ignored, and an empty part from a double space makes
        // parseDouble throw NumberFormatException.
        for (int i = 0; i < 3 && i < parts.length; i++) {
            tmpDouble = Double.parseDouble(parts[i]);
            // Only a minus on the degrees part flips the sign; Math.abs drops any minus on minutes
            // or seconds.
            if (tmpDouble < 0 && i == 0) {
                sign *= -1;
            }
            sum += Math.abs(tmpDouble) * (i > 0 ? 1 / Math.pow(60, i) : 1);
        }
        return sign * sum;
    }

    public static GeoPoint parse(final String latitude, final String longitude) {
        return new GeoPoint(parseCoordinate(latitude), parseCoordinate(longitude), SpatialReference.wgs84());
    }

    public enum Type {
        E("E"), e("e"), W("W"), w("w"), N("N"), n("n"), S("S"), s("s");

        private final String name;

        Type(final String name) {
            this.name = name;
        }

        public static int findCoefficient(final Type type) {
            switch (type) {
                case E:
                case e:
                case N:
                case n:
                    return 1;
                case W:
                case w:
                case S:
                case s:
                    return -1;
            }
            throw new RuntimeException("Unknown type");
        }
    }

}
