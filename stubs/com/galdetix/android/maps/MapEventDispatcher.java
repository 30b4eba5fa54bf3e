// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Listeners in sets: push saves the current set, pop restores it (an unbalanced pop is ignored). */
public class MapEventDispatcher {
    public interface MapEventDispatchListener {
        void onMapEvent(MapEvent event);
    }

    private List<MapEventDispatchListener> listeners = new ArrayList<>();
    private final Deque<List<MapEventDispatchListener>> saved = new ArrayDeque<>();

    public synchronized void pushListeners() {
        saved.push(new ArrayList<>(listeners));
    }

    public synchronized void popListeners() {
        if (!saved.isEmpty()) {
            listeners = saved.pop();
        }
    }

    public synchronized void clearUserInteractionListeners(boolean all) {
        listeners.clear();
    }

    public synchronized void addMapEventListener(MapEventDispatchListener listener) {
        listeners.add(listener);
    }

    /** Calls each listener of the current set; a listener may push or pop during the call. */
    public void dispatch(MapEvent event) {
        List<MapEventDispatchListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (MapEventDispatchListener listener : current) {
            listener.onMapEvent(event);
        }
    }
}
