// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.HashMap;
import java.util.Map;

public class Marker extends MapItem {
    private GeoPoint point;
    private String title;
    private final Map<String, Object> meta = new HashMap<>();
    private boolean persisted;

    public Marker(GeoPoint point, String uid) {
        super(uid);
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMetaString(String key, String value) {
        meta.put(key, value);
    }

    public void setMetaInteger(String key, int value) {
        meta.put(key, value);
    }

    public void setMetaDouble(String key, double value) {
        meta.put(key, value);
    }

    public Object getMeta(String key) {
        return meta.get(key);
    }

    /** Saves the marker and its metadata and tells the map's listeners. */
    public void persist(MapEventDispatcher dispatcher, Object extras, Class<?> source) {
        persisted = true;
        dispatcher.dispatch(new MapEvent(MapEvent.ITEM_PERSIST, this, null));
    }

    public boolean isPersisted() {
        return persisted;
    }
}
