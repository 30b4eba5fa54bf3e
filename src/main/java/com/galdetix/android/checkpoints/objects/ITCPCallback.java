/*
 * Callback passing a single address string to onAddAddress.
 */
package com.galdetix.android.checkpoints.objects;

public interface ITCPCallback {

    void onAddAddress(String address);

}
