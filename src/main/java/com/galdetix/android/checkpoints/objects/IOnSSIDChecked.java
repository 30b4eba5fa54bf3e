/*
 * Callback pair: a start notice, then a finish carrying SSID strings.
 */
package com.galdetix.android.checkpoints.objects;

public interface IOnSSIDChecked {

    void onSSIDCheckFinished(String[] ssids);

    void onSSIDCheckStarted();

}
