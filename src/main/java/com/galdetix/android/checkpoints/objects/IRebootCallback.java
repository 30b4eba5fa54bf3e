/*
 * Declares a single no-argument callback, onRebooting, returning nothing.
 */
package com.galdetix.android.checkpoints.objects;

public interface IRebootCallback {
    void onRebooting();
}
