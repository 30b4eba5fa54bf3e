/*
 * Declares one no-argument callback method, onPreferenceChanged, returning nothing.
 */
package com.galdetix.android.checkpoints.objects;

public interface IOnPreferenceChangedCallback {

    void onPreferenceChanged();

}
