// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.gui;

import android.content.Context;
import android.preference.ListPreference;

public class PanListPreference extends ListPreference {
    public PanListPreference(Context context) {
        super(context);
    }
}
