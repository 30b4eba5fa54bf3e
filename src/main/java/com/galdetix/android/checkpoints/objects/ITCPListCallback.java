/*
 * Callback delivering an ArrayList of address strings to its implementer.
 */
package com.galdetix.android.checkpoints.objects;

import java.util.ArrayList;

public interface ITCPListCallback {

    void onTCPAddressesFound(ArrayList<String> addresses);

}
