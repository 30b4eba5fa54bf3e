// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.coremap.maps.coords;

public class GeoPointMetaData {
    private final GeoPoint point;

    public GeoPointMetaData(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint get() {
        return point;
    }
}
