// Stand-in for the host map app (not rebuilt): the activity that holds the map and the drop-down area.
package com.galdetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.android.dropdown.DropDownReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.app.preferences.ToolsPreferenceFragment;

public class HostActivity extends FragmentActivity {
    public static final String TOGGLE_ACTIONBAR = "com.galdetix.android.tools.TOGGLE_ACTIONBAR";
    private static final int ACTION_BAR_HEIGHT = 48;
    private MapView mapView;
    private int preferenceContainerId;
    private final BroadcastReceiver actionBarToggle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mapView.setActionBarHeight(mapView.getActionBarHeight() > 0 ? 0 : ACTION_BAR_HEIGHT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout dropDown = new FrameLayout(this);
        dropDown.setId(View.generateViewId());
        FrameLayout preferences = new FrameLayout(this);
        preferenceContainerId = View.generateViewId();
        preferences.setId(preferenceContainerId);
        mapView = new MapView(this, dropDown.getId());
        mapView.setActionBarHeight(ACTION_BAR_HEIGHT);
        root.addView(mapView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(dropDown, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(preferences, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setContentView(root);
        AtakBroadcast.DocumentedIntentFilter filter = new AtakBroadcast.DocumentedIntentFilter();
        filter.addAction(TOGGLE_ACTIONBAR);
        AtakBroadcast.getInstance().registerReceiver(actionBarToggle, filter);
    }

    @Override
    protected void onDestroy() {
        AtakBroadcast.getInstance().unregisterReceiver(actionBarToggle);
        super.onDestroy();
    }

    public MapView getMapView() {
        return mapView;
    }

    /** Opens the fragment of a Tools Preferences entry, as the host's preference list does. */
    public void openToolPreference(String key) {
        getFragmentManager().beginTransaction()
                .replace(preferenceContainerId, ToolsPreferenceFragment.find(key).getFragment())
                .commit();
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        if (!DropDownReceiver.dispatchBackButton()) {
            super.onBackPressed();
        }
    }
}
