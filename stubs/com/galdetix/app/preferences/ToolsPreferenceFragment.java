// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.app.preferences;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.List;

/** The host's Tools Preferences list; the host opens an entry's fragment by its key. */
public class ToolsPreferenceFragment {
    private static final List<ToolPreference> entries = new ArrayList<>();

    public static class ToolPreference {
        private final String title;
        private final String summary;
        private final String key;
        private final Drawable icon;
        private final PreferenceFragment fragment;

        public ToolPreference(String title, String summary, String key, Drawable icon,
                              PreferenceFragment fragment) {
            this.title = title;
            this.summary = summary;
            this.key = key;
            this.icon = icon;
            this.fragment = fragment;
        }

        public PreferenceFragment getFragment() {
            return fragment;
        }
    }

    public static synchronized void register(ToolPreference preference) {
        unregister(preference.key);
        entries.add(preference);
    }

    public static synchronized void unregister(String key) {
        entries.removeIf(entry -> entry.key.equals(key));
    }

    public static synchronized ToolPreference find(String key) {
        for (ToolPreference entry : entries) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }
}
