// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.atak.plugins.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.galdetix.android.ipc.AtakBroadcast;

/** The host's tool type: a toolbar entry that broadcasts its action when pressed. */
public abstract class AbstractPluginTool {
    private final String action;

    public AbstractPluginTool(Context context, String shortDescription, String description,
                              Drawable icon, String action) {
        this.action = action;
    }

    /** The host calls this when the user presses the tool. */
    public void press() {
        AtakBroadcast.getInstance().sendBroadcast(new Intent(action));
    }
}
