// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.map;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class CameraController {
    public static class Programmatic {
        public static void panTo(MapRenderer3 renderer, GeoPoint point, boolean animate) {
            renderer.setCentre(point);
        }

        public static void zoomTo(MapRenderer3 renderer, double gsd, boolean animate) {
            renderer.setGsd(gsd);
        }
    }
}
