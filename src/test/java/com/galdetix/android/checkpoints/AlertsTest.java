/*
 * Robolectric tests that start the plug-in with a simulated board and send it motion alerts. The
 * alerts arrive over UDP, over TCP or straight through AlertManager.parseMessage. Each test then
 * checks camera 1's alert and recording state, its status row, vibration, the alert sound, and the
 * saved videos and snapshots. Each test first calls startWithBoard, which stores the per-camera
 * preferences under test and sets camera1 for the later checks.
 */
package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.galdetix.android.checkpoints.managers.AlertManager;
import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsTest extends PluginTestSupport {

    /**
     * Camera 1's metadata object, set by startWithBoard once the board's feeds are known; the
     * tests read its alerting and recording state directly.
     */
    private SensorMetaData camera1;

    /** Starts the plug-in with these preferences and waits for the board's CoT feeds. */
    private void startWithBoard(String... preferences) throws Exception {
        start();
        android.content.SharedPreferences.Editor editor = prefs().edit();
        // The arguments are key, value pairs, so an odd count fails on the missing value; every
        // value is stored as a string.
        for (int i = 0; i < preferences.length; i += 2) {
            editor.putString(preferences[i], preferences[i + 1]);
        }
        // commit writes synchronously, so the preferences are stored before the board starts.
        editor.commit();
        startBoard();
        // Moves the main looper's clock three seconds forward so that work posted with a delay
        // during start-up runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The CoT message is sent again on each poll until the manager holds camera 1's metadata
        // under its uid plus spi.
        waitFor("the board's feeds", () -> {
            try {
                board.sendCoT("239.2.3.1", 6969, 1, 60);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return SensorMetaDataManager.getInstance().getSensorMetaData(board.cameraUid(1) + "spi") != null;
        });
        camera1 = SensorMetaDataManager.getInstance().getSensorMetaData(board.cameraUid(1) + "spi");
    }

    private void alertAndWait(String message, boolean alerting) throws Exception {
        AlertManager.getInstance().parseMessage(message);
        // Polls after parsing until camera 1's alerting state equals the expected value.
        waitFor("the alert", () -> camera1.isAlerting() == alerting);
    }

    @Test
    public void udpAlertStartsAndTcpAlertEndsAnEventOnTheStatusRows() throws Exception {
        startWithBoard("checkpoint_camera_url", BOARD_ADDRESS, "checkpoint_camera_port_1", "8011",
                "checkpoint_camera_name_1", "Cam1", "checkpoint_camera_port_2", "8012");
        host.pressTool();
        TextView status = view(R.id.eventStatus1);
        // The UDP alert is sent again on each poll until the first status row reads Motion
        // Detected.
        waitFor("the motion alert over UDP", () -> {
            try {
                board.sendUdpAlert("224.3.4.5", 23434, board.alert("event_start", 1));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "Motion Detected".equals(status.getText().toString());
        });
        assertTrue(camera1.isAlerting());
        // Starts still on their way are handled before the end is sent.
        Thread.sleep(500);
        // A client that sends no line leaves the TCP listener open for the next.
        new java.net.Socket("127.0.0.1", 1772).close();
        board.sendTcpAlert("127.0.0.1", 1772, board.alert("event_end", 1));
        waitFor("the end over TCP", () -> "No Motion".equals(status.getText().toString()));
        assertFalse(camera1.isAlerting());
    }

    @Test
    public void subscribedAlertVibratesSoundsRecordsAndSnaps() throws Exception {
        startWithBoard("checkpoint_auto_vibrate_camera_1", "on", "checkpoint_audio_alert_camera_1", "on",
                "checkpoint_auto_record_camera_1", "on", "checkpoint_auto_snapshot_camera_1", "on");
        Context context = host.activity;
        // The shadow player gets this file's length and reports each player it creates, so the
        // test can see the sound start playing.
        Uri klaxon = Uri.parse(CheckPointUtils.getAudioAlertFilesDir() + File.separator + "klaxon.mp3");
        // Android's player is a shadow here: it is told the sound file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.pluginContext, klaxon), new ShadowMediaPlayer.MediaInfo(1500, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));

        alertAndWait(board.alert("event_start", 1), true);
        waitFor("the alert sound", () -> player.get() != null && player.get().isPlaying());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The alert vibrates for 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        waitFor("the recording", camera1::isRecording);
        waitFor("the snapshot", () -> CheckPointUtils.getCamera1SnapShotsDir().list().length == 1);
        // Waits as long as the 1500 ms length given to the sound before it ends the alert.
        Thread.sleep(1500);

        alertAndWait(board.alert("event_end", 1), false);
        waitFor("the end of the recording", () -> !camera1.isRecording());
        File[] videos = CheckPointUtils.getCamera1VideosDir().listFiles();
        assertEquals(1, videos.length);
        // The end must stop the recording and leave exactly one video that is not empty.
        assertTrue(videos[0].length() > 0);
    }

    @Test
    public void anEndRightAfterItsStartStopsTheRecording() throws Exception {
        startWithBoard("checkpoint_auto_record_camera_1", "on");
        // Start and end are parsed back to back, with no wait between them.
        AlertManager.getInstance().parseMessage(board.alert("event_start", 1));
        AlertManager.getInstance().parseMessage(board.alert("event_end", 1));
        waitFor("the end", () -> !camera1.isAlerting());
        // The pause gives any delayed recording work time to run before the check that no
        // recording is active.
        Thread.sleep(1000);
        assertFalse(camera1.isRecording());
    }

    @Test
    public void snapshotOnlyAlertSavesOneSnapshot() throws Exception {
        startWithBoard("checkpoint_auto_snapshot_camera_1", "on", "cp_snap_shot_format", "png",
                "checkpoint_audio_alert_camera_1", "on");
        // An alert sound that cannot be played leaves the rest of the alert to run.
        Uri klaxon = Uri.parse(CheckPointUtils.getAudioAlertFilesDir() + File.separator + "klaxon.mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource(host.pluginContext, klaxon), new java.io.IOException("unplayable"));
        // motion_detected also sets the alerting state; with auto record off there must be one png
        // snapshot and no video or recording.
        alertAndWait(board.alert("motion_detected", 1), true);
        waitFor("the snapshot", () -> CheckPointUtils.getCamera1SnapShotsDir().list().length == 1);
        assertTrue(CheckPointUtils.getCamera1SnapShotsDir().list()[0].endsWith(".png"));
        assertEquals(0, CheckPointUtils.getCamera1VideosDir().list().length);
        assertFalse(camera1.isRecording());
    }

    @Test
    public void unsubscribedFeedsAndOtherMessagesDoNotAlert() throws Exception {
        startWithBoard("checkpoint_auto_vibrate_camera_1", "on", "checkpoint_auto_snapshot_camera_1", "on");
        AlertManager alerts = AlertManager.getInstance();
        // Each of these four is expected to be ignored: one has no camera uid, one has xx in place
        // of cp, one has an unknown event name, and one has a trailing new line.
        alerts.parseMessage("event_start,1,cp," + BOARD_ADDRESS + ",8011");
        alerts.parseMessage("event_start,1,xx," + BOARD_ADDRESS + ",8011," + board.cameraUid(1));
        alerts.parseMessage("event_go,1,cp," + BOARD_ADDRESS + ",8011," + board.cameraUid(1));
        alerts.parseMessage(board.alert("event_start", 1) + "\n");
        Thread.sleep(500);
        assertFalse(camera1.isAlerting());

        // An unsubscribed feed still enters the alerting state, but it neither vibrates nor saves
        // a snapshot.
        camera1.setSubscribed(false);
        alertAndWait(board.alert("event_start", 1), true);
        Thread.sleep(500);
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, CheckPointUtils.getCamera1SnapShotsDir().list().length);
        assertNotNull(camera1);
    }
}
