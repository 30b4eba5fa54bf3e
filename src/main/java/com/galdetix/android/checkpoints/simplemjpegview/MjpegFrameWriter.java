package com.galdetix.android.checkpoints.simplemjpegview;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdetix.android.checkpoints.utils.CheckPointUtils;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes camera frames to the camera's folders: snapshots in the format and compression the
 * preferences give, recordings as H.264 .mp4 files finished when the recording ends.
 */
public class MjpegFrameWriter {

    private static final int DEFAULT_FRAME_RATE = 5;

    /**
     * Saves a snapshot as cp_snap_shot_format ("jpg" or "png"). A JPG is written at quality
     * 100 minus cp_snap_shot_compression_amount.
     *
     * @return the path of the file written
     */
    public static String saveSnapShot(byte[] jpeg, SharedPreferences sharedPreferences, int camera) throws IOException {
        Bitmap bitmap = decode(jpeg);
        boolean png = "png".equals(sharedPreferences.getString("cp_snap_shot_format", "jpg"));
        int compression;
        try {
            compression = Integer.parseInt(sharedPreferences.getString("cp_snap_shot_compression_amount", "25"));
        } catch (NumberFormatException e) {
            compression = 25;
        }
        File dir = camera == 2 ? CheckPointUtils.getCamera2SnapShotsDir() : CheckPointUtils.getCamera1SnapShotsDir();
        File file = new File(dir, "SnapShot_" + fileTime() + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    Math.max(0, Math.min(100, 100 - compression)), out)) {
                throw new IOException("Snapshot could not be encoded");
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Saves a snapshot and tells the callback the file written or why none was.
     */
    public static void snapShot(byte[] jpeg, SharedPreferences sharedPreferences, int camera, ISnapShotCallback callback) {
        try {
            callback.onSnapShotDone(saveSnapShot(jpeg, sharedPreferences, camera));
        } catch (IOException e) {
            callback.onSnapShotError(e.getMessage());
        }
    }

    static Bitmap decode(byte[] jpeg) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            throw new IOException("Frame could not be decoded");
        }
        return bitmap;
    }

    private static String fileTime() {
        return CheckPointUtils.getDateTime().replace(" ", "_");
    }

    /**
     * One recording: frames are encoded as they come; the file is a playable .mp4 only once
     * finish has run.
     */
    public static class Recording {
        private final File file;
        private final int frameRate;
        private SequenceEncoder encoder;

        public Recording(SharedPreferences sharedPreferences, int camera) {
            File dir = camera == 2 ? CheckPointUtils.getCamera2VideosDir() : CheckPointUtils.getCamera1VideosDir();
            file = new File(dir, "Recording_" + fileTime() + ".mp4");
            int rate;
            try {
                rate = Integer.parseInt(sharedPreferences.getString("checkpoint_stream_framerate_" + camera, ""));
            } catch (NumberFormatException e) {
                rate = DEFAULT_FRAME_RATE;
            }
            frameRate = rate > 0 ? rate : DEFAULT_FRAME_RATE;
        }

        public void addFrame(byte[] jpeg) throws IOException {
            Bitmap bitmap = decode(jpeg);
            // H.264 takes even sizes, so an odd last row or column is dropped.
            int width = bitmap.getWidth() & ~1;
            int height = bitmap.getHeight() & ~1;
            if (encoder == null) {
                encoder = SequenceEncoder.createSequenceEncoder(file, frameRate);
            }
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int i = 0; i < pixels.length; i++) {
                rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xFF) - 128);
                rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xFF) - 128);
                rgb[3 * i + 2] = (byte) ((pixels[i] & 0xFF) - 128);
            }
            encoder.encodeNativeFrame(picture);
        }

        /**
         * @return the finished file, or null when no frame was recorded
         */
        public File finish() throws IOException {
            if (encoder == null) {
                return null;
            }
            encoder.finish();
            return file;
        }
    }
}
