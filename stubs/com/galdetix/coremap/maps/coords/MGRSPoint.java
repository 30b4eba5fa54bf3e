// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.coremap.maps.coords;

import java.text.ParseException;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.grid.GridType;
import mil.nga.mgrs.utm.UTM;

/** MGRS on WGS-84, handed on to mil.nga:mgrs. */
public class MGRSPoint {
    private final MGRS mgrs;

    public MGRSPoint(double latitude, double longitude) {
        this(MGRS.from(Point.point(longitude, latitude)));
    }

    private MGRSPoint(MGRS mgrs) {
        this.mgrs = mgrs;
    }

    public static MGRSPoint decode(String zoneBand, String square, String easting,
                                   String northing, Ellipsoid ellipsoid, Object unused) {
        try {
            return new MGRSPoint(MGRS.parse(zoneBand + square + easting + northing));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public UTMPoint toUTMPoint(Object unused) {
        return new UTMPoint(UTM.from(mgrs.toPoint()));
    }

    /** The compact form: zone and band, square, five-digit easting and northing. */
    @Override
    public String toString() {
        String coordinate = mgrs.coordinate(GridType.METER);
        return coordinate.length() < 15 ? "0" + coordinate : coordinate;
    }
}
