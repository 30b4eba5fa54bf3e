// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

import android.graphics.PointF;

public class MapEvent {
    public static final String ITEM_CLICK = "item_click";
    public static final String ITEM_CONFIRMED_CLICK = "item_confirmed_click";
    public static final String ITEM_PRESS = "item_press";
    public static final String MAP_CLICK = "map_click";
    public static final String MAP_CONFIRMED_CLICK = "map_confirmed_click";
    public static final String MAP_PRESS = "map_press";
    public static final String ITEM_REFRESH = "item_refresh";
    public static final String ITEM_PERSIST = "item_persist";

    private final String type;
    private final MapItem item;
    private final PointF pointF;

    public MapEvent(String type, MapItem item, PointF pointF) {
        this.type = type;
        this.item = item;
        this.pointF = pointF;
    }

    public String getType() {
        return type;
    }

    public PointF getPointF() {
        return pointF;
    }
}
