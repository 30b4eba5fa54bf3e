/*
 * Runs a frame loop over an `MjpegInputStream`, steered by flags that other threads set through
 * `startRecording`, `startSnapShot`, `timeToFinishRecording` and `stopRunning`. `setInputStream`
 * must come before `start`. A recording starts with the first frame read after the request and
 * ends on a finish request, a stream or encoding failure, or stop. `finishRecording` and the
 * synchronized `reportRecording` ensure its callback fires once.
 */
package com.galdetix.android.checkpoints.network;

import android.content.SharedPreferences;
import android.util.Log;

import com.galdetix.android.checkpoints.simplemjpegview.ISnapShotCallback;
import com.galdetix.android.checkpoints.simplemjpegview.IVideoRecordCallback;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegFrameWriter;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegInputStream;

import java.io.File;
import java.io.IOException;

/**
 * Reads a camera's frames and, on request, records them to an .mp4 in the camera's
 * VideoRecordings folder and saves a snapshot in its SnapShots folder. A recording always ends
 * with onVideoRecordingDone or onVideoRecordingError, and a requested snapshot with
 * onSnapShotDone or onSnapShotError, even when the thread is stopped first.
 */
public class MjpegAutoRecordThread extends Thread {

    private static final String TAG = "MjpegRecordThread";

    private final ISnapShotCallback snapShotCallback;
    private final IVideoRecordCallback videoRecordCallback;
    private final SharedPreferences sharedPreferences;
    private final int camNum;
    private MjpegInputStream inputStream;
    private String ipAddress;
    private String callsign;
    /**
     * Volatile because the flags are set from other threads and read by the loop.
     */
    private volatile boolean running = true;
    private volatile boolean recordingRequested = false;
    private volatile boolean finishRequested = false;
    private volatile boolean snapShotRequested = false;
    /**
     * Read and set under `reportRecording`'s lock, so the recording result is reported once.
     */
    private boolean recordingReported = false;
    /**
     * Created on the first recorded frame and used only by this thread.
     */
    private MjpegFrameWriter.Recording recording;

    public MjpegAutoRecordThread(ISnapShotCallback snapShotCallback, IVideoRecordCallback videoRecordCallback,
                                 SharedPreferences sharedPreferences, int camNum) {
        this.snapShotCallback = snapShotCallback;
        this.videoRecordCallback = videoRecordCallback;
        this.sharedPreferences = sharedPreferences;
        this.camNum = camNum;
    }

    /**
     * Must be called before `start`; `run` reads the stream without a null check.
     */
    public void setInputStream(MjpegInputStream inputStream, String ipAddress, String callsign) {
        this.inputStream = inputStream;
        this.ipAddress = ipAddress;
        this.callsign = callsign;
    }

    public void startRecording() {
        recordingRequested = true;
    }

    public void startSnapShot() {
        snapShotRequested = true;
    }

    public void timeToFinishRecording() {
        finishRequested = true;
    }

    /**
     * Ends the thread after the frame it is reading (and a snapshot still asked for). A thread
     * that never started reports the work it was given as failed.
     */
    public void stopRunning() {
        running = false;
        // A thread still in NEW will not read frames, so the work asked of it fails here.
        if (getState() == State.NEW) {
            if (snapShotRequested) {
                snapShotCallback.onSnapShotError("no connection to " + ipAddress);
            }
            reportRecording(false);
        }
    }

    @Override
    public void run() {
        try {
            // The loop outlives stop while a snapshot is pending, so it blocks for one more frame.
            while (running || snapShotRequested) {
                byte[] frame = inputStream.readMjpegFrame();
                if (snapShotRequested) {
                    snapShotRequested = false;
                    MjpegFrameWriter.snapShot(frame, sharedPreferences, camNum, snapShotCallback);
                }
                // Example: ten frames read after `startRecording`, then `timeToFinishRecording`.
                // The next frame read is not added and triggers the finish, so the file holds ten
                // frames.
                if (recordingRequested && !finishRequested) {
                    if (recording == null) {
                        recording = new MjpegFrameWriter.Recording(sharedPreferences, camNum);
                    }
                    // An undecodable frame throws `IOException` into the catch below, ending the
                    // loop; the `finally` keeps the frames already encoded.
                    recording.addFrame(frame);
                } else if (finishRequested) {
                    // Called on every later frame, but returns early once reported.
                    finishRecording();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Stream of " + callsign + " at " + ipAddress + " ended: " + e);
            if (snapShotRequested) {
                snapShotCallback.onSnapShotError(e.getMessage());
            }
        } finally {
            // Runs on any exit, including runtime exceptions, so a requested recording is always
            // reported.
            finishRecording();
        }
    }

    private void finishRecording() {
        if (recordingReported || !recordingRequested) {
            return;
        }
        File file = null;
        try {
            // No frame recorded means a null file, so the recording is reported as an error.
            file = recording == null ? null : recording.finish();
        } catch (IOException e) {
            Log.e(TAG, "Recording could not be finished: " + e);
        }
        Log.d(TAG, "Recording finished: " + file);
        reportRecording(file != null);
    }

    /**
     * Synchronized because `stopRunning` calls it from another thread.
     */
    private synchronized void reportRecording(boolean done) {
        if (recordingReported || !recordingRequested) {
            return;
        }
        recordingReported = true;
        if (done) {
            videoRecordCallback.onVideoRecordingDone();
        } else {
            videoRecordCallback.onVideoRecordingError();
        }
    }
}
