package com.galdetix.android.checkpoints.simplemjpegview;

/**
 * Interface used to find out the result of a video recording
 */
public interface IVideoRecordCallback {

    /**
     * called back when a video has been recorded
     */
    void onVideoRecordingDone();

    /**
     * called back when video recording has encountered an error
     */
    void onVideoRecordingError();
}
