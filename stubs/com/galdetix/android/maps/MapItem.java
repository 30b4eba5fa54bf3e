// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

public class MapItem {
    private final String uid;
    MapGroup group;

    public MapItem(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public boolean removeFromGroup() {
        MapGroup current = group;
        return current != null && current.removeItem(this);
    }

    public void refresh(MapEventDispatcher dispatcher, Object extras, Class<?> source) {
        dispatcher.dispatch(new MapEvent(MapEvent.ITEM_REFRESH, this, null));
    }
}
