// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.video.manager;

import com.galdetix.android.video.ConnectionEntry;

import java.util.ArrayList;
import java.util.List;

/** The host's list of video feeds. */
public class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();
    private final List<ConnectionEntry> entries = new ArrayList<>();

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    /** A copy, so callers may remove entries while they go through it. */
    public synchronized List<ConnectionEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public synchronized void addEntry(ConnectionEntry entry) {
        entries.add(entry);
    }

    public synchronized void removeEntry(ConnectionEntry entry) {
        entries.remove(entry);
    }
}
