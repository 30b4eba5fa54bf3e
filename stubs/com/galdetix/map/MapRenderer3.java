// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.map;

import com.galdetix.coremap.maps.coords.GeoPoint;

/** The map's camera: the point at the centre of the view and the metres per pixel. */
public class MapRenderer3 {
    private GeoPoint centre = new GeoPoint(0, 0);
    private double gsd = 10;

    public synchronized GeoPoint getCentre() {
        return centre;
    }

    public synchronized double getGsd() {
        return gsd;
    }

    synchronized void setCentre(GeoPoint centre) {
        this.centre = centre;
    }

    synchronized void setGsd(double gsd) {
        this.gsd = gsd;
    }
}
