// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

import java.util.ArrayList;
import java.util.List;

public class MapGroup {
    private final String name;
    private final List<MapGroup> groups = new ArrayList<>();
    private final List<MapItem> items = new ArrayList<>();

    public MapGroup(String name) {
        this.name = name;
    }

    public synchronized MapGroup findMapGroup(String groupName) {
        for (MapGroup group : groups) {
            if (group.name.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    public synchronized MapGroup addGroup(String groupName) {
        MapGroup group = new MapGroup(groupName);
        groups.add(group);
        return group;
    }

    public synchronized void addItem(MapItem item) {
        item.removeFromGroup();
        items.add(item);
        item.group = this;
    }

    synchronized boolean removeItem(MapItem item) {
        item.group = null;
        return items.remove(item);
    }

    public synchronized MapItem deepFindUID(String uid) {
        for (MapItem item : items) {
            if (item.getUID().equals(uid)) {
                return item;
            }
        }
        for (MapGroup group : groups) {
            MapItem item = group.deepFindUID(uid);
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
