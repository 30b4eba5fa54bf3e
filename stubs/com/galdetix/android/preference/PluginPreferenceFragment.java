// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class PluginPreferenceFragment extends PreferenceFragment {
    protected final Context pluginContext;
    private final int resourceId;

    public PluginPreferenceFragment(Context pluginContext, int resourceId) {
        this.pluginContext = pluginContext;
        this.resourceId = resourceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(resourceId);
    }

    public String getSubTitle() {
        return "Tool Preferences";
    }

    public String getSubTitle(String parent, String title) {
        return parent + " > " + title;
    }
}
