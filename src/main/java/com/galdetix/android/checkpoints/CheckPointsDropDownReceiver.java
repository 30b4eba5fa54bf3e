/*
 * Receives broadcast intents that open and close the plugin's drop-down panel, and hosts a single
 * ParentFragment inside it. The constructor builds that fragment once. It passes the fragment the
 * plugin context, a layout inflater from that context, the plugin resources and the map's default
 * shared preferences. onReceive either shows the fragment for SHOW_PLUGIN, or destroys it and
 * closes the panel for CLOSE_PLUGIN. Back presses go to the fragment, and the panel state
 * callbacks do nothing.
 */
package com.galdetix.android.checkpoints;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.galdetix.android.checkpoints.ui.ParentFragment;
import com.galdetix.android.dropdown.DropDown;
import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.log.Log;

public class CheckPointsDropDownReceiver extends DropDownReceiver implements
        DropDown.OnStateListener {

    public static final String TAG = CheckPointsDropDownReceiver.class.getSimpleName();
    public static final String SHOW_PLUGIN = "com.galdetix.android.checkpoints.SHOW_PLUGIN";
    public static final String CLOSE_PLUGIN = "com.galdetix.android.checkpoints.CLOSE_PLUGIN";

    private final MapView mapView;
    private final Context pluginContext;
    private SharedPreferences sharedPreferences;
    private ParentFragment parentFragment;

    /**************************** CONSTRUCTOR *****************************/

    public CheckPointsDropDownReceiver(final MapView mapView,
                                       final Context context) {
        super(mapView);
        this.pluginContext = context;
        this.mapView = mapView;
        // Preferences come from the map view's context, so this is the same default store that
        // CheckPointsMapComponent fills with defaults.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mapView.getContext());
        LayoutInflater inflater = (LayoutInflater) pluginContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One fragment is built here and reused on every SHOW_PLUGIN, so each opening shows the
        // same instance, even after CLOSE_PLUGIN has called onDestroy on it.
        parentFragment = new ParentFragment();
        parentFragment.initialize(pluginContext,mapView,inflater,pluginContext.getResources(),sharedPreferences);
    }

    /**************************** PUBLIC METHODS *****************************/

    public void disposeImpl() {
    }

    /**************************** INHERITED METHODS *****************************/

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"showing plugin drop down");
        // An intent whose action is neither SHOW_PLUGIN nor CLOSE_PLUGIN is ignored after the log
        // line.
        if (intent.getAction().equals(SHOW_PLUGIN)) {

            // This key matches the key under which CheckPointsMapComponent registers the
            // CheckPoints preference screen.
            setAssociationKey("CheckPointsPreferences");
            // The last argument registers this receiver as the panel's state listener, whose
            // callbacks below are all empty.
            showDropDown(parentFragment, HALF_WIDTH, FULL_HEIGHT, FULL_WIDTH, HALF_HEIGHT, false,false,this);
            setRetain(false);
        } else if (intent.getAction().equals(CLOSE_PLUGIN)) {
            // The fragment is torn down before the panel closes.
            parentFragment.onDestroy();
            closeDropDown();
        }
    }

    @Override
    public void onDropDownSelectionRemoved() {
    }

    @Override
    public void onDropDownVisible(boolean v) {
    }

    @Override
    public void onDropDownSizeChanged(double width, double height) {
    }

    @Override
    public void onDropDownClose() {
    }

    @Override
    protected boolean onBackButtonPressed() {
        parentFragment.handleBackPressed();
        // Returns true after handing the press to the fragment, whatever the fragment did with it.
        return true;
    }
}
