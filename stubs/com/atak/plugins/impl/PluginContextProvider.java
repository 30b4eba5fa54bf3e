// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.atak.plugins.impl;

import android.content.Context;

public interface PluginContextProvider {
    Context getPluginContext();
}
