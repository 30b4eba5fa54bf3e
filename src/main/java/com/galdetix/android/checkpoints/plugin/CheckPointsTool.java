package com.galdetix.android.checkpoints.plugin;

import android.content.Context;

import com.atak.plugins.impl.AbstractPluginTool;
import com.galdetix.android.checkpoints.CheckPointsDropDownReceiver;

/**
 * The plugin's button in the host toolbar; pressing it opens the CheckPoints panel.
 */
public class CheckPointsTool extends AbstractPluginTool {

    public CheckPointsTool(Context context) {
        super(context, "CheckPoints", "CheckPoints camera board",
                context.getResources().getDrawable(R.drawable.checkpoints_white_alpha_40_40),
                CheckPointsDropDownReceiver.SHOW_PLUGIN);
    }
}
