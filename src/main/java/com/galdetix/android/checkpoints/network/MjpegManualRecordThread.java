package com.galdetix.android.checkpoints.network;

import android.content.SharedPreferences;

import com.galdetix.android.checkpoints.simplemjpegview.ISnapShotCallback;
import com.galdetix.android.checkpoints.simplemjpegview.IVideoRecordCallback;

/**
 * The recording started with the stream view's record button; it records as the alert's
 * recording does.
 */
public class MjpegManualRecordThread extends MjpegAutoRecordThread {

    public MjpegManualRecordThread(ISnapShotCallback snapShotCallback, IVideoRecordCallback videoRecordCallback,
                                   SharedPreferences sharedPreferences, int cameraNumber) {
        super(snapShotCallback, videoRecordCallback, sharedPreferences, cameraNumber);
    }
}
