// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.dropdown;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownMapComponent {
    private final List<DropDownReceiver> receivers = new ArrayList<>();

    public void onCreate(Context context, Intent intent, MapView view) {
    }

    /** The host's unload of the plug-in. */
    public void onDestroy(Context context, MapView view) {
        onDestroyImpl(context, view);
    }

    protected void onDestroyImpl(Context context, MapView view) {
        for (DropDownReceiver receiver : receivers) {
            AtakBroadcast.getInstance().unregisterReceiver(receiver);
            receiver.dispose();
        }
        receivers.clear();
    }

    public void registerDropDownReceiver(DropDownReceiver receiver,
                                         AtakBroadcast.DocumentedIntentFilter filter) {
        receivers.add(receiver);
        AtakBroadcast.getInstance().registerReceiver(receiver, filter);
    }
}
