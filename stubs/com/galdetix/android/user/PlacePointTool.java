// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.user;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlacePointTool {
    public static class MarkerCreator {
        private final GeoPoint point;
        private final Map<String, String> meta = new HashMap<>();
        private String uid = UUID.randomUUID().toString();
        private String type;
        private String callsign;

        public MarkerCreator(GeoPoint point) {
            this.point = point;
        }

        public MarkerCreator showCotDetails(boolean show) {
            return this;
        }

        public MarkerCreator setArchive(boolean archive) {
            return this;
        }

        public MarkerCreator setNeverPersist(boolean neverPersist) {
            return this;
        }

        public MarkerCreator setType(String type) {
            this.type = type;
            return this;
        }

        public MarkerCreator setCallsign(String callsign) {
            this.callsign = callsign;
            return this;
        }

        public MarkerCreator setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public MarkerCreator setMetaString(String key, String value) {
            meta.put(key, value);
            return this;
        }

        /** Makes the marker and adds it to the map. */
        public MapItem placePoint() {
            Marker marker = new Marker(point, uid);
            marker.setMetaString("type", type);
            marker.setMetaString("callsign", callsign);
            for (Map.Entry<String, String> entry : meta.entrySet()) {
                marker.setMetaString(entry.getKey(), entry.getValue());
            }
            MapView.getMapView().getRootGroup().addItem(marker);
            return marker;
        }
    }
}
