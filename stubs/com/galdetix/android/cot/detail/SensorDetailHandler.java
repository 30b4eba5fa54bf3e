// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.cot.detail;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.maps.SensorFOV;

public class SensorDetailHandler {
    /** Adds the marker's field-of-view cone to the map, uid = marker uid + "-fov". */
    public static SensorFOV addFovToMap(Marker marker, int azimuth, int fov, int range,
                                        float[] rgba, boolean visible) {
        SensorFOV sensorFOV = new SensorFOV(marker.getUID() + "-fov");
        sensorFOV.setColor(rgba[0], rgba[1], rgba[2]);
        sensorFOV.setAlpha(rgba[3]);
        sensorFOV.setMetrics(azimuth, fov, range);
        MapView.getMapView().getRootGroup().addItem(sensorFOV);
        return sensorFOV;
    }
}
