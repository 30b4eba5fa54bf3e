/*
 * Polls the map's self marker and turns its position into latitude and longitude strings for one
 * registered callback. init stores the map and starts a Handler loop that first runs after 1000 ms
 * and then every 500 ms. Each run starts a thread that reads and formats the position, then passes
 * the current strings to the callback.
 */
package com.galdetix.android.checkpoints.objects;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.text.DecimalFormat;

public class LocationManager {

    private static final String TAG = "LocationManager";
    private static LocationManager instance;
    /**
     * Created without a Looper argument, so it runs its posts on the looper of the thread that
     * first calls getInstance.
     */
    private final Handler locationHandler = new Handler();
    volatile String selfLat, selfLon;
    GeoPoint selfPosition;
    private Context pluginContext;
    private Resources resources;
    private MapView mapView;
    /**
     * Always gives eight decimals and at least one integer digit, with the default locale's
     * separator; for example, 12.3456789012 becomes "12.34567890".
     */
    private DecimalFormat df = new DecimalFormat("0.00000000");
    IOnLocationUpdated callback;
    private final Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            getLocation();
            // getLocation's thread is started but not awaited, so the strings passed here may
            // still be from an earlier run, or null before the first thread finishes.
            if (callback != null)
                callback.onLocationUpdated(selfLat, selfLon);
            // Reposts itself until onDestroy removes it.
            locationHandler.postDelayed(locationRunnable, 500);

        }
    };

    private LocationManager() {

    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void init(Resources resources, Context pluginContext,
            MapView mapView) {
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.mapView = mapView;
        startLocationRunnable();
    }

    private void getLocation() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                selfPosition = mapView.getSelfMarker().getPoint();
                selfLat = df.format(selfPosition.getLatitude());
                selfLon = df.format(selfPosition.getLongitude());
            }

        });
        thread.start();
    }

    private void startLocationRunnable() {
        locationHandler.postDelayed(locationRunnable, 1000);
    }

    /** Stops the loop that init started, so it no longer polls the torn-down map. */
    public void onDestroy() {
        locationHandler.removeCallbacks(locationRunnable);
    }

    /**
     * Holds only one callback; a new registration replaces the earlier one.
     */
    public void registerLocationCallback(IOnLocationUpdated callback) {
        if (callback == null)
            return;
        this.callback = callback;
    }

    public void unregisterLocationCallback(IOnLocationUpdated callback) {
        if (callback == null)
            return;
        // Clears the current callback only when it is the one given, so a later registration
        // stays. A null argument is ignored.
        if (this.callback == callback)
            this.callback = null;
    }

}
