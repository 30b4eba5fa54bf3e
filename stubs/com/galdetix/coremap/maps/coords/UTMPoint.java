// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.coremap.maps.coords;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.utm.UTM;

public class UTMPoint {
    private final UTM utm;

    UTMPoint(UTM utm) {
        this.utm = utm;
    }

    public GeoPoint toGeoPoint() {
        Point point = utm.toPoint();
        return new GeoPoint(point.getLatitude(), point.getLongitude());
    }
}
