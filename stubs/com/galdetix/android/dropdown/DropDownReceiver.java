// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.android.maps.MapView;

/**
 * Shows a fragment in the host activity's drop-down area through its FragmentManager; Back goes
 * to the receiver whose drop-down is showing.
 */
public abstract class DropDownReceiver extends BroadcastReceiver {
    public static final double FULL_WIDTH = 1.0;
    public static final double HALF_WIDTH = 0.5;
    public static final double FULL_HEIGHT = 1.0;
    public static final double HALF_HEIGHT = 0.5;

    private static DropDownReceiver showing;
    private final MapView mapView;
    private Fragment fragment;
    private DropDown.OnStateListener stateListener;
    private String associationKey;
    private boolean retain;

    protected DropDownReceiver(MapView mapView) {
        this.mapView = mapView;
    }

    protected abstract void disposeImpl();

    public void dispose() {
        disposeImpl();
    }

    protected boolean onBackButtonPressed() {
        return false;
    }

    public void setAssociationKey(String key) {
        associationKey = key;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    public void showDropDown(Fragment fragment, double landscapeWidth, double landscapeHeight,
                             double portraitWidth, double portraitHeight, boolean ignoreBackButton,
                             boolean switchable, DropDown.OnStateListener stateListener) {
        FragmentActivity activity = (FragmentActivity) mapView.getContext();
        if (this.fragment != null && this.fragment != fragment) {
            closeDropDown();
        }
        this.fragment = fragment;
        this.stateListener = stateListener;
        showing = this;
        if (!fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(mapView.getDropDownContainerId(), fragment).commitNow();
        }
        stateListener.onDropDownVisible(true);
    }

    public void closeDropDown() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) mapView.getContext();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        fragment = null;
        if (showing == this) {
            showing = null;
        }
        if (stateListener != null) {
            stateListener.onDropDownClose();
        }
    }

    /** The host's Back: true when the drop-down that is showing consumed it. */
    public static boolean dispatchBackButton() {
        return showing != null && showing.onBackButtonPressed();
    }
}
