package com.galdetix.android.checkpoints.network;

/**
 * Listener for motion alerts from the board; called on the AlertManager's parse thread.
 */
public interface IMotionAlerts {

    void onEventStarted();

    void onEventEnded();

    void onMotionDetected();
}
