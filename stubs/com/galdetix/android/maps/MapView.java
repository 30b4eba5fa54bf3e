// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

import android.content.Context;
import android.view.View;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.map.MapRenderer3;

/**
 * The host's map: a plain View in the host activity. Screen pixels map to the ground by the
 * renderer's centre and ground sample distance (metres per pixel).
 */
public class MapView extends View {
    private static final double METRES_PER_DEGREE = 111320.0;
    private static MapView mapView;

    private final MapGroup rootGroup = new MapGroup("Root");
    private final MapEventDispatcher dispatcher = new MapEventDispatcher();
    private final MapRenderer3 renderer = new MapRenderer3();
    private final Marker selfMarker = new Marker(new GeoPoint(0, 0), "self");
    private final int dropDownContainerId;
    private String deviceCallsign = "HOST";
    private int actionBarHeight;

    public MapView(Context context, int dropDownContainerId) {
        super(context);
        this.dropDownContainerId = dropDownContainerId;
        mapView = this;
    }

    public static MapView getMapView() {
        return mapView;
    }

    public int getDropDownContainerId() {
        return dropDownContainerId;
    }

    public MapGroup getRootGroup() {
        return rootGroup;
    }

    public MapItem getMapItem(String uid) {
        return rootGroup.deepFindUID(uid);
    }

    public String getDeviceCallsign() {
        return deviceCallsign;
    }

    public MapEventDispatcher getMapEventDispatcher() {
        return dispatcher;
    }

    /** Never null: at 0,0 until the host has a position fix. */
    public Marker getSelfMarker() {
        return selfMarker;
    }

    public MapRenderer3 getRenderer3() {
        return renderer;
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    public void setActionBarHeight(int height) {
        actionBarHeight = height;
    }

    public GeoPointMetaData inverseWithElevation(int x, int y) {
        GeoPoint centre = renderer.getCentre();
        double gsd = renderer.getGsd();
        double latitude = centre.getLatitude() - (y - getHeight() / 2.0) * gsd / METRES_PER_DEGREE;
        double longitude = centre.getLongitude() + (x - getWidth() / 2.0) * gsd
                / (METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
        return new GeoPointMetaData(new GeoPoint(latitude, longitude));
    }
}
