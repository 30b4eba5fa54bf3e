// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.atak.plugins.impl;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.maps.MapView;

import gov.tak.api.plugin.IServiceController;

/**
 * The host starts a plug-in with onStart: the map component is created with the plug-in's
 * Context and the host's MapView, and the tool is installed. onStop tears the component down.
 */
public abstract class AbstractPlugin {
    private final IServiceController serviceController;
    private final AbstractPluginTool tool;
    private final DropDownMapComponent component;

    public AbstractPlugin(IServiceController serviceController, AbstractPluginTool tool,
                          DropDownMapComponent component) {
        this.serviceController = serviceController;
        this.tool = tool;
        this.component = component;
    }

    public void onStart() {
        component.onCreate(pluginContext(), new Intent(), MapView.getMapView());
    }

    public void onStop() {
        component.onDestroy(pluginContext(), MapView.getMapView());
    }

    public AbstractPluginTool getTool() {
        return tool;
    }

    private Context pluginContext() {
        return serviceController.getService(PluginContextProvider.class).getPluginContext();
    }
}
