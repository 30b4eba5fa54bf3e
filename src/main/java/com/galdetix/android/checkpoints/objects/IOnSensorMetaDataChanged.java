/*
 * Three callbacks, each naming the affected sensor only by uid.
 */
package com.galdetix.android.checkpoints.objects;

public interface IOnSensorMetaDataChanged {

    void onSensorAdded(String uid);

    void onSensorUpdated(String uid);

    void onSensorStaled(String uid);

}
