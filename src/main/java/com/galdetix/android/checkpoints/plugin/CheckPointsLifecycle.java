/*
 * Hooks the plugin into the host through AbstractPlugin, passing the service controller, a tool
 * built from the plugin's own context, and a new map component.
 */
package com.galdetix.android.checkpoints.plugin;

import com.atak.plugins.impl.AbstractPlugin;
import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.checkpoints.CheckPointsMapComponent;

import gov.tak.api.plugin.IServiceController;

public class CheckPointsLifecycle extends AbstractPlugin {
    private final static String TAG = "CheckPointsLifecycle";

    public CheckPointsLifecycle(IServiceController serviceController) {
        // The tool needs the plugin context, which is looked up via the controller's
        // PluginContextProvider service.
        super(serviceController, new CheckPointsTool(serviceController.getService(PluginContextProvider.class).getPluginContext()), new CheckPointsMapComponent());
    }
}
