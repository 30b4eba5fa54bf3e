/*
 * Reads a camera's frames, saves a requested snapshot from the next frame, then decodes and draws
 * each frame centered on the surface, scaled by the static `displayMode`. `setInputStream` must
 * come before `start`. The loop ends on `stopRunning` or on the first read or decode failure,
 * which is reported through the static `mCallback`. The view size, set at construction and by
 * `setViewSize`, is guarded by this object's lock.
 */
package com.galdetix.android.checkpoints.simplemjpegview;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Draws a camera's frames on the stream view's surface and saves a snapshot on request. The
 * view does not record: recordings run on NetworkManager's record threads.
 */
public class MjpegViewThread extends Thread {

    private static final String TAG = "MjpegViewThread";
    /** The ordinal of ViewStreamFragment.State.CONNECTION_ERROR. */
    private static final int STATE_CONNECTION_ERROR = 3;
    /**
     * Any `displayMode` other than this value draws the frame unscaled.
     */
    private static final int SIZE_FIT = 1;

    /** Told of the stream's state, as the ordinal of ViewStreamFragment.State. */
    public static MjpegCallback mCallback;
    /** 1 fits the frame to the view, 2 shows it at its own size. */
    public static int displayMode = SIZE_FIT;

    private final SurfaceHolder surfaceHolder;
    private final ISnapShotCallback snapShotCallback;
    private final SharedPreferences sharedPreferences;
    private final int camera;
    /**
     * Volatile so a stream set from another thread is seen by the loop.
     */
    private volatile MjpegInputStream inputStream;
    private volatile boolean running = true;
    private volatile boolean snapShotRequested = false;
    /**
     * Guarded by this object's lock, through `setViewSize` and `destination`.
     */
    private int viewWidth;
    private int viewHeight;

    public MjpegViewThread(SurfaceHolder surfaceHolder, SurfaceView surfaceView, ISnapShotCallback snapShotCallback,
                           IVideoRecordCallback videoRecordCallback, SharedPreferences sharedPreferences, int camera) {
        this.surfaceHolder = surfaceHolder;
        this.snapShotCallback = snapShotCallback;
        this.sharedPreferences = sharedPreferences;
        this.camera = camera;
        // Before layout these can be 0, giving scale 0 and an empty rectangle until `setViewSize`
        // is called.
        this.viewWidth = surfaceView.getWidth();
        this.viewHeight = surfaceView.getHeight();
    }

    public void setInputStream(MjpegInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public synchronized void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void startSnapShot() {
        snapShotRequested = true;
    }

    /** Nothing to finish: the view does not record. */
    public void timeToFinishRecording() {
    }

    public void stopRunning() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                // A frame that fails to decode also throws `IOException`, so it stops the thread
                // like a broken stream does.
                byte[] frame = inputStream.readMjpegFrame();
                if (snapShotRequested) {
                    snapShotRequested = false;
                    MjpegFrameWriter.snapShot(frame, sharedPreferences, camera, snapShotCallback);
                }
                draw(MjpegFrameWriter.decode(frame));
            } catch (IOException e) {
                // A failure after `stopRunning` is expected from closing the stream and is not
                // reported.
                if (running) {
                    Log.e(TAG, "Stream failed: " + e);
                    running = false;
                    if (mCallback != null) {
                        mCallback.onStateChange(STATE_CONNECTION_ERROR);
                    }
                }
            }
        }
        // A snapshot asked for but never taken is reported as failed.
        if (snapShotRequested) {
            snapShotCallback.onSnapShotError("the stream stopped");
        }
    }

    private void draw(Bitmap bitmap) {
        Rect destination = destination(bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = surfaceHolder.lockCanvas();
        // The surface is not ready, so this frame is dropped.
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, destination, null);
        } finally {
            // Unlocking in `finally` keeps the surface from staying locked after a drawing
            // failure.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Example: a 1080x720 view and a 640x480 frame give scale min(1.6875, 1.5) = 1.5, so 960x720
     * at left 60, top 0. Unscaled, a frame larger than the view gets negative offsets and is
     * cropped evenly on both sides.
     */
    private synchronized Rect destination(int width, int height) {
        if (displayMode == SIZE_FIT && width > 0 && height > 0) {
            float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
