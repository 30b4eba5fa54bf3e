// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.coremap.maps.coords;

/** Only WGS-84 is used; mil.nga:mgrs computes on it. */
public class Ellipsoid {
    public static final Ellipsoid WGS_84 = new Ellipsoid();
}
