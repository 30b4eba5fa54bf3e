package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.text.Layout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.checkpoints.adapters.RecordingsAdapter;
import com.galdetix.android.checkpoints.managers.NetworkManager;
import com.galdetix.android.checkpoints.objects.SelectableFile;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.simplemjpegview.IVideoRecordCallback;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegFrameWriter;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegInputStream;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionpackage.api.MissionPackageApi;
import com.galdetix.board.CheckPointsBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest extends PluginTestSupport {

    private void useBoardFeeds(String port2) {
        prefs().edit().putString("checkpoint_camera_url", BOARD_ADDRESS)
                .putString("checkpoint_camera_port_1", "8011").putString("checkpoint_camera_name_1", "Cam1")
                .putString("checkpoint_camera_port_2", port2).putString("checkpoint_camera_name_2", "Cam2").commit();
    }

    /** The host creates the surface of the SurfaceView with this id. */
    private void createSurface(int id) {
        SurfaceView surfaceView = view(id);
        SurfaceHolder holder = surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void openStream(String port2) throws Exception {
        start();
        startBoard();
        useBoardFeeds(port2);
        host.pressTool();
        createSurface(R.id.surfaceView);
        waitFor("the stream", () -> view(R.id.recordStopRecord).isEnabled());
    }

    @Test
    public void liveStreamAndCameraSwitch() throws Exception {
        openStream("9999");
        assertTrue(view(R.id.snapShot).isEnabled());
        assertEquals("Video Stream Prepared", ((TextView) view(R.id.videoStatus)).getText().toString());
        assertFalse(view(R.id.viewCamera1Btn).isEnabled());

        view(R.id.viewCamera2Btn).performClick();
        CheckPointsExample.idle();
        assertEquals("2", prefs().getString("checkpoint_selected_camera_number", null));
        assertFalse(view(R.id.recordStopRecord).isEnabled());
        createSurface(R.id.surfaceView);
        Thread.sleep(1500);
        CheckPointsExample.idle();
        assertFalse("no stream on a wrong port", view(R.id.recordStopRecord).isEnabled());
        assertFalse(view(R.id.snapShot).isEnabled());
    }

    @Test
    public void manualRecordingWritesAnMp4() throws Exception {
        openStream("8012");
        view(R.id.recordStopRecord).performClick();
        Thread.sleep(2000);
        view(R.id.recordStopRecord).performClick();
        waitFor("the recording", () -> view(R.id.recordStopRecord).isEnabled());
        File[] videos = CheckPointUtils.getCamera1VideosDir().listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        byte[] head = new byte[8];
        System.arraycopy(Files.readAllBytes(videos[0].toPath()), 0, head, 0, 8);
        assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.US_ASCII));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video saved: "));

        // The camera is reached off the caller's thread, so one that does not answer holds no one up.
        try (ServerSocket silentCamera = new ServerSocket(8013, 1, InetAddress.getByName(BOARD_ADDRESS))) {
            useBoardFeeds("8013");
            long begin = System.currentTimeMillis();
            NetworkManager.getInstance().manualRecord(BOARD_ADDRESS, "8013", "Cam2", new IVideoRecordCallback() {
                @Override
                public void onVideoRecordingDone() {
                }

                @Override
                public void onVideoRecordingError() {
                }
            });
            assertTrue(System.currentTimeMillis() - begin < 1000);
        }
    }

    @Test
    public void snapshotFromTheLiveViewFollowsTheFormat() throws Exception {
        openStream("8012");
        view(R.id.snapShot).performClick();
        waitFor("the snapshot", () -> view(R.id.snapShot).isEnabled());
        prefs().edit().putString("cp_snap_shot_format", "png").commit();
        view(R.id.snapShot).performClick();
        waitFor("the second snapshot", () -> view(R.id.snapShot).isEnabled());
        File[] snapshots = CheckPointUtils.getCamera1SnapShotsDir().listFiles();
        assertEquals(java.util.Arrays.toString(snapshots), 2, snapshots.length);
        java.util.Arrays.sort(snapshots);
        assertTrue(snapshots[0].getName().endsWith(".jpg"));
        assertTrue(snapshots[1].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(snapshots[1].getPath());
        assertEquals(320, png.getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Snapshot saved: "));
    }

    @Test
    public void snapshotCompressionAndUndecodableFrames() throws Exception {
        start();
        byte[] frame = CheckPointsBoard.frame(1, 1234);
        prefs().edit().putString("cp_snap_shot_compression_amount", "0").commit();
        long light = new File(MjpegFrameWriter.saveSnapShot(frame, prefs(), 2)).length();
        prefs().edit().putString("cp_snap_shot_compression_amount", "95").commit();
        File heavy = new File(MjpegFrameWriter.saveSnapShot(frame, prefs(), 2));
        assertTrue(heavy.length() < light);
        assertEquals(CheckPointUtils.getCamera2SnapShotsDir(), heavy.getParentFile());
        try {
            MjpegFrameWriter.saveSnapShot(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}, prefs(), 1);
            fail();
        } catch (IOException expected) {
            assertEquals(0, CheckPointUtils.getCamera1SnapShotsDir().list().length);
        }
    }

    private static MjpegInputStream stream(String text) {
        return new MjpegInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void framesAreReadByContentLengthOrEndMarker() throws Exception {
        byte[] first = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9, 7, (byte) 0xFF, (byte) 0xD9};
        String withLength = "--frame\r\ncontent-LENGTH: 7\r\n\r\n" + new String(first, StandardCharsets.ISO_8859_1)
                + "\r\n--frame\r\nContent-Type: image/jpeg\r\n\r\n\u00FF\u00D8\u0001\u00FF\u00D9\r\n";
        MjpegInputStream in = stream(withLength);
        assertArrayEquals(first, in.readMjpegFrame());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9}, in.readMjpegFrame());
        try {
            in.readMjpegFrame();
            fail();
        } catch (EOFException expected) {
        }
        try {
            stream("--frame\r\nContent-Length: 100\r\n\r\n\u00FF\u00D8\u0001\u0002").readMjpegFrame();
            fail();
        } catch (EOFException expected) {
        }
        try {
            stream(new String(new char[20000]).replace('\0', 'x')).readMjpegFrame();
            fail();
        } catch (IOException expected) {
            assertFalse(expected instanceof EOFException);
        }
    }

    private File snapshot(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CheckPointsBoard.frame(1, name.length()));
        }
        return file;
    }

    private ListView openFiles() {
        host.pressTool();
        view(R.id.files).performClick();
        return view(R.id.checkPointRecordings1);
    }

    private static void select(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        CheckPointsExample.idle();
    }

    @Test
    public void recordingsAreListedPlayedAndSent() throws Exception {
        start();
        useBoardFeeds("8012");
        File video = new File(CheckPointUtils.getCamera1VideosDir(), "gate.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Android's metadata reader and player are shadows here: they are told what the file holds.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "62000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(62000, 0));

        ListView recordings = openFiles();
        View row = recordings.getAdapter().getView(0, null, recordings);
        assertEquals("00h:01m:02s", ((TextView) row.findViewById(R.id.videoLength)).getText().toString());
        row.performClick();
        CheckPointsExample.idle();
        assertTrue(view(R.id.send).isEnabled());
        view(R.id.send).performClick();
        List<Intent> sent = AtakBroadcast.getInstance().getSentIntents();
        Intent contacts = sent.get(sent.size() - 1);
        assertEquals("mil.arl.atak.CONTACT_LIST", contacts.getAction());
        assertEquals(video.getAbsolutePath(), contacts.getStringExtra("filename"));

        view(R.id.play).performClick();
        CheckPointsExample.idle();
        assertEquals("gate.mp4", ((TextView) view(R.id.title)).getText().toString());
        // The player is not prepared here: the shadow MediaPlayer has no PlaybackParams.
        view(R.id.playbackSpeed).performClick();
        AlertDialog speed = dialog();
        EditText amount = speed.findViewById(R.id.playbackSpeedAmount);
        amount.setText("");
        click(speed, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a playback speed", ShadowToast.getTextOfLatestToast());
        amount.setText("5.01");
        click(speed, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a number between 0.1 - 5.0", ShadowToast.getTextOfLatestToast());
        amount.setText(".");
        click(speed, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a number between 0.1 - 5.0", ShadowToast.getTextOfLatestToast());
        amount.setText("2.0");
        click(speed, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2.0", prefs().getString("checkpoint_playback_speed", null));

        // A row recycled for a recording still being written takes no tap meant for another.
        RecordingsAdapter adapter = (RecordingsAdapter) recordings.getAdapter();
        adapter.addVideoRecording(new SelectableFile(new File(CheckPointUtils.getCamera1VideosDir(), "open.mp4")));
        View recycled = adapter.getView(adapter.getCount() - 1, row, recordings);
        assertEquals("Recording in Progress", ((TextView) recycled.findViewById(R.id.videoLength)).getText().toString());
        assertFalse(recycled.hasOnClickListeners());
    }

    @Test
    public void snapshotsAreViewedRenamedSentAndDeleted() throws Exception {
        start();
        useBoardFeeds("8012");
        snapshot(CheckPointUtils.getCamera1SnapShotsDir(), "a.jpg");
        snapshot(CheckPointUtils.getCamera1SnapShotsDir(), "b.jpg");
        openFiles();
        view(R.id.snapShot1Btn).performClick();
        ListView snapshots = view(R.id.checkPointSnapShots1);
        assertEquals(View.VISIBLE, snapshots.getVisibility());
        select(snapshots, 0);
        String first = ((File) ((com.galdetix.android.checkpoints.objects.SelectableFile)
                snapshots.getAdapter().getItem(0)).getFile()).getName();

        view(R.id.send).performClick();
        List<com.galdetix.android.missionpackage.file.MissionPackageManifest> packages = MissionPackageApi.getSent();
        assertEquals(first, packages.get(packages.size() - 1).getFiles().get(0).getName());

        view(R.id.rename).performClick();
        AlertDialog rename = dialog();
        assertEquals(".jpg", ((TextView) rename.findViewById(R.id.extension)).getText().toString());
        EditText name = rename.findViewById(R.id.rename);
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a new file name", ShadowToast.getTextOfLatestToast());
        name.setText(first.equals("a.jpg") ? "b" : "a");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Snapshot already exists with this name", ShadowToast.getTextOfLatestToast());
        name.setText("gate");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(CheckPointUtils.getCamera1SnapShotsDir(), "gate.jpg").isFile());
        assertFalse(new File(CheckPointUtils.getCamera1SnapShotsDir(), first).exists());

        select(snapshots, 0);
        view(R.id.view).performClick();
        CheckPointsExample.idle();
        TextView index = view(R.id.index);
        assertEquals("1 of 2", index.getText().toString());
        view(R.id.next).performClick();
        CheckPointsExample.idle();
        assertEquals("2 of 2", index.getText().toString());
        view(R.id.next).performClick();
        CheckPointsExample.idle();
        assertEquals("1 of 2", index.getText().toString());
        view(R.id.back).performClick();
        CheckPointsExample.idle();

        view(R.id.snapShot1Btn).performClick();
        snapshots = view(R.id.checkPointSnapShots1);
        select(snapshots, 0);
        view(R.id.delete).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, CheckPointUtils.getCamera1SnapShotsDir().list().length);
    }

    @Test
    public void filesTabsAllFitAPhoneSizedPanel() throws Exception {
        start();
        useBoardFeeds("8012");
        snapshot(CheckPointUtils.getCamera2SnapShotsDir(), "c.jpg");
        openFiles();
        ViewGroup panel = view(host.activity.getMapView().getDropDownContainerId());
        Button cam2Snaps = view(R.id.snapShot2Btn);
        ViewGroup tabs = (ViewGroup) cam2Snaps.getParent();
        float density = panel.getResources().getDisplayMetrics().density;
        for (int panelDp : new int[]{360, 400}) {
            int width = Math.round(panelDp * density);
            int height = Math.round(600 * density);
            panel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, width, height);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                Button tab = (Button) tabs.getChildAt(i);
                String name = panelDp + " dp: " + tab.getText();
                Layout text = tab.getLayout();
                int room = tab.getWidth() - tab.getCompoundPaddingLeft() - tab.getCompoundPaddingRight();
                assertTrue(name, tab.getWidth() > 0);
                for (int line = 0; line < text.getLineCount(); line++) {
                    assertTrue(name, text.getLineMax(line) > 0 && text.getLineMax(line) <= room);
                }
                assertTrue(name, text.getHeight() <= tab.getHeight() - tab.getCompoundPaddingTop() - tab.getCompoundPaddingBottom());
            }
        }
        cam2Snaps.performClick();
        ListView snapshots = view(R.id.checkPointSnapShots2);
        assertEquals(View.VISIBLE, snapshots.getVisibility());
        assertEquals(1, snapshots.getAdapter().getCount());
    }
}
