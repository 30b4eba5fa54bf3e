// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/** In-process broadcast bus: delivers an intent to each registered receiver whose filter matches. */
public class AtakBroadcast {
    private static final AtakBroadcast INSTANCE = new AtakBroadcast();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();
    private final List<Intent> sent = new ArrayList<>();

    public static class DocumentedIntentFilter extends IntentFilter {
        public DocumentedIntentFilter() {
        }
    }

    public static AtakBroadcast getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        int index = receivers.indexOf(receiver);
        if (index >= 0) {
            receivers.remove(index);
            filters.remove(index);
        }
    }

    public void sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            sent.add(intent);
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).hasAction(intent.getAction())) {
                    targets.add(receivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            receiver.onReceive(MapView.getMapView().getContext(), intent);
        }
    }

    /** Every intent sent, for the host's own handlers (contact list, action bar). */
    public synchronized List<Intent> getSentIntents() {
        return new ArrayList<>(sent);
    }
}
