/*
 * Callback through which a child view asks its host to show the stream again or report a selected
 * sensor.
 */
package com.galdetix.android.checkpoints.ui;

import com.galdetix.android.checkpoints.objects.SensorMetaData;

public interface IChangeStreamCallback {

    void onChangeStreamCallback();
    void onSensorSelected(SensorMetaData sensorMetaData);

}
