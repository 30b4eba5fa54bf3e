/*
 * Keeps one process-wide broadcast receiver that init registers on the map view's context and
 * onDestroy unregisters, so calls must come in pairs with MapViews of the same context. The filter
 * matches connectivity changes and VIDEO_PICTURE_TRANSFER, but onReceive reacts only to the
 * latter.
 */
package com.galdetix.android.checkpoints.objects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.galdetix.android.maps.MapView;

public class CheckPointsFileTransferResolver {

    public static final String VIDEO_PICTURE_TRANSFER = "checkpoints_video_picture_transfer";

    private static CheckPointsFileTransferResolver instance;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getAction();
            // Connectivity broadcasts reach this point too and fall through without effect.
            if (eventName.equals(VIDEO_PICTURE_TRANSFER)) {
                Bundle extras = intent.getExtras();
                //TODO Resolve success of file transfer
            }
        }
    };

    private CheckPointsFileTransferResolver() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static CheckPointsFileTransferResolver getInstance() {
        if (instance == null) {
            instance = new CheckPointsFileTransferResolver();
        }
        return instance;
    }

    public void init(MapView mapView) {
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(VIDEO_PICTURE_TRANSFER);
        // From Android 13 an export flag can be passed; RECEIVER_EXPORTED lets broadcasts sent by
        // other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mapView.getContext().registerReceiver(receiver,
                    intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mapView.getContext().registerReceiver(receiver,
                    intentFilter);
        }
    }

    /**
     * Unregisters the receiver that init registered, when the map component is destroyed.
     */
    public void onDestroy(MapView mapView) {
        mapView.getContext().unregisterReceiver(receiver);
    }

}
