// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.dropdown;

public class DropDown {
    public interface OnStateListener {
        void onDropDownSelectionRemoved();

        void onDropDownVisible(boolean v);

        void onDropDownSizeChanged(double width, double height);

        void onDropDownClose();
    }
}
