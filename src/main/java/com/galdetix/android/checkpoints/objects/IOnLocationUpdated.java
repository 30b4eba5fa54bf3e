/*
 * Callback given latitude and longitude strings, as LocationManager's loop sends them.
 */
package com.galdetix.android.checkpoints.objects;

public interface IOnLocationUpdated {

    void onLocationUpdated(String lat, String lon);

}
