package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends PluginTestSupport {

    /**
     * The singleton's current list; tests read it after idling so updates have been applied.
     */
    private static List<SensorMetaData> sensors() {
        return SensorMetaDataManager.getInstance().getCurrentSensors();
    }

    /** Starts the plug-in and the board, and waits until the board's CoT has made its feeds. */
    private void discoverBoard(int staleSeconds) throws Exception {
        start();
        startBoard();
        // Three seconds of looper time let the plug-in's start-up work run before any CoT is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // CoT for both cameras is sent again on each pass, so one message sent too early or lost
        // does not fail the wait; checked exceptions become AssertionError because BooleanSupplier
        // cannot throw them.
        waitFor("the board's feeds", () -> {
            try {
                board.sendCoT("239.2.3.1", 6969, 1, staleSeconds);
                board.sendCoT("239.2.3.1", 6969, 2, staleSeconds);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return sensors().size() == 2;
        });
    }

    @Test
    public void cotDiscoveryAddsUpdatesAndStoresTheBoardFeeds() throws Exception {
        discoverBoard(30);
        // A board feed's UID is the board's camera UID with "spi" added.
        SensorMetaData camera1 = SensorMetaDataManager.getInstance().getSensorMetaData(board.cameraUid(1) + "spi");
        assertEquals("Cam1", camera1.getContactCallsign());
        assertEquals(BOARD_ADDRESS, camera1.getVideoAddress());
        assertEquals("8011", camera1.getVideoPort());
        assertEquals("45", camera1.getAzimuth());
        assertFalse(camera1.isHandJam());
        // Both feeds are written to the stored-sensors preference once discovered.
        assertTrue(prefs().getString(SensorMetaDataManager.STORED_SENSORS_KEY, "").contains(board.cameraUid(2) + "spi"));

        // A second message for camera 1 updates its feed in place: the count stays 2 and the same
        // object is returned.
        board.sendCoT("239.2.3.1", 6969, 1, 30);
        Thread.sleep(300);
        CheckPointsExample.idle();
        assertEquals(2, sensors().size());
        assertTrue(camera1 == SensorMetaDataManager.getInstance().getSensorMetaData(board.cameraUid(1) + "spi"));
    }

    @Test
    public void feedsGoStaleWhenTheirStaleTimePasses() throws Exception {
        // A one-second stale time makes both feeds stale; a new message with 30 seconds brings
        // camera 1 back to live.
        discoverBoard(1);
        waitFor("stale feeds", () -> sensors().get(0).isStale() && sensors().get(1).isStale());
        board.sendCoT("239.2.3.1", 6969, 1, 30);
        waitFor("a live feed again", () -> !SensorMetaDataManager.getInstance()
                .getSensorMetaData(board.cameraUid(1) + "spi").isStale());
    }

    @Test
    public void cotMessagesWithoutAVideoFeedAreDropped() throws Exception {
        start();
        // A checkpoints event with no video details and text that is not XML both add no feed.
        SensorMetaDataManager.getInstance().parseCheckPointsCoTMessage(
                "<event uid=\"x\" type=\"a-f-G\"><point lat=\"1\" lon=\"2\"/><detail><checkpoints/></detail></event>");
        SensorMetaDataManager.getInstance().parseCheckPointsCoTMessage("checkpoints, not xml");
        CheckPointsExample.idle();
        assertTrue(sensors().isEmpty());
    }

    private AlertDialog openPicker() {
        host.pressTool();
        AlertDialog picker = dialog();
        assertEquals("Select CheckPoints Camera 1 Feed", shadowOf(picker).getTitle().toString());
        return picker;
    }

    /** The feed dialogs' data-set listeners that the sensor manager holds. */
    static int feedListeners() throws Exception {
        // Reads the manager's private "listeners" list; a dialog that removes its listener when
        // closed brings the count back.
        java.lang.reflect.Field field = SensorMetaDataManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return ((List<?>) field.get(SensorMetaDataManager.getInstance())).size();
    }

    private static android.view.View row(AlertDialog picker, int position) {
        ListView list = picker.findViewById(R.id.cam1_feedsLV);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickingAFeedWritesTheStreamPrefsAndShowsTheStream() throws Exception {
        discoverBoard(30);
        int listeners = feedListeners();
        AlertDialog picker = openPicker();
        // The list order is not fixed, so the row whose port is 8012 (camera 2) is picked.
        int camera2 = sensors().get(0).getVideoPort().equals("8012") ? 0 : 1;
        row(picker, camera2).performClick();
        CheckPointsExample.idle();
        // Picking camera 2's feed makes it stream 1 with its port and name, and the other feed
        // becomes stream 2 with 8011.
        assertEquals(BOARD_ADDRESS, prefs().getString("checkpoint_camera_url", null));
        assertEquals("8012", prefs().getString("checkpoint_camera_port_1", null));
        assertEquals("Cam2", prefs().getString("checkpoint_camera_name_1", null));
        assertEquals("8011", prefs().getString("checkpoint_camera_port_2", null));
        // The picker closes and drops its listener, the video surface shows, and the picked feed
        // becomes the selected sensor.
        assertFalse(picker.isShowing());
        assertEquals(listeners, feedListeners());
        assertNotNull(view(R.id.surfaceView));
        assertEquals("8012", SensorMetaDataManager.getInstance().getCurrentlySelectedSensor().getVideoPort());
    }

    private AlertDialog openHandJam() {
        AlertDialog picker = openPicker();
        // The picker's negative button opens the hand-jam dialog.
        click(picker, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog handJam = dialog();
        assertEquals("Hand Jam Feed Setup", shadowOf(handJam).getTitle().toString());
        return handJam;
    }

    private static void fill(AlertDialog dialog, String name1, String name2, String ip, String port1, String port2) {
        ((EditText) dialog.findViewById(R.id.camera1NameET)).setText(name1);
        ((EditText) dialog.findViewById(R.id.camera2NameET)).setText(name2);
        ((EditText) dialog.findViewById(R.id.url1)).setText(ip);
        ((EditText) dialog.findViewById(R.id.port1)).setText(port1);
        ((EditText) dialog.findViewById(R.id.port2)).setText(port2);
        // Each fill presses Save, so every call runs the dialog's checks.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void handJamChecksItsInputAndAddsTwoStoredFeeds() throws Exception {
        start();
        int listeners = feedListeners();
        AlertDialog handJam = openHandJam();
        // Each bad input (empty name, octet 256, port 65536) gives its own toast, leaves the
        // dialog open and adds no feed.
        fill(handJam, "", "Gate B", "127.0.0.2", "8011", "8012");
        assertEquals("Enter the name of Camera 1.", ShadowToast.getTextOfLatestToast());
        fill(handJam, "Gate A", "Gate B", "256.1.1.1", "8011", "8012");
        assertEquals("Enter a valid IP Address.", ShadowToast.getTextOfLatestToast());
        fill(handJam, "Gate A", "Gate B", "127.0.0.2", "65536", "8012");
        assertEquals("Enter a valid Port for Camera 1.", ShadowToast.getTextOfLatestToast());
        assertTrue(handJam.isShowing());
        assertTrue(sensors().isEmpty());

        // Valid input closes the dialog, adds two hand-jam feeds and reopens the picker, whose
        // listener raises the count by one.
        fill(handJam, "Gate A", "Gate B", "127.0.0.2", "8011", "8012");
        assertFalse(handJam.isShowing());
        assertEquals(2, sensors().size());
        assertTrue(sensors().get(0).isHandJam());
        String uid = sensors().get(0).getSensorUID();
        assertEquals("Select CheckPoints Camera 1 Feed", shadowOf(dialog()).getTitle().toString());
        assertEquals(listeners + 1, feedListeners());

        // After a stop and start the two feeds are rebuilt from storage, the first still
        // hand-jammed and named Gate A.
        host.stop();
        start();
        assertEquals(2, sensors().size());
        SensorMetaData restored = SensorMetaDataManager.getInstance().getSensorMetaData(uid);
        assertTrue(restored.isHandJam());
        assertEquals("Gate A", restored.getContactCallsign());
    }

    @Test
    public void deleteAndSubscriptionChangesAreKept() throws Exception {
        start();
        // Hand-jammed feeds start subscribed.
        fill(openHandJam(), "Gate A", "Gate B", "127.0.0.2", "8011", "8012");
        AlertDialog picker = dialog();
        SensorMetaData first = sensors().get(0);
        assertTrue(first.isSubscribed());

        // On a subscribed row the alert button asks to unsubscribe, and its positive button does
        // so.
        row(picker, 0).findViewById(R.id.ip_alert_button).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.isSubscribed());

        // On an unsubscribed row the same button opens a subscribe dialog with the sound list; the
        // chime is found by name and saved with the subscription.
        row(picker, 0).findViewById(R.id.ip_alert_button).performClick();
        AlertDialog subscribe = dialog();
        ListView sounds = subscribe.findViewById(R.id.audioAlertFilesLV);
        int chime = 0;
        while (!((java.io.File) sounds.getAdapter().getItem(chime)).getName().equals("electronicChime.mp3")) {
            chime++;
        }
        sounds.getAdapter().getView(chime, null, sounds).performClick();
        click(subscribe, DialogInterface.BUTTON_POSITIVE);
        assertTrue(first.isSubscribed());
        assertEquals("electronicChime.mp3", first.getAlertAudioFileName());

        // The trash button asks for Gate B by name; in this dialog the negative button is the one
        // that deletes.
        row(picker, 1).findViewById(R.id.trashBtn).performClick();
        AlertDialog delete = dialog();
        assertTrue(shadowOf(delete).getMessage().toString().startsWith("Are you sure you want to delete: Gate B"));
        click(delete, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, sensors().size());

        // After a restart only the kept feed returns, with its sound; an unknown UID gives null.
        host.stop();
        start();
        assertEquals(1, sensors().size());
        assertEquals("electronicChime.mp3", sensors().get(0).getAlertAudioFileName());
        assertNull(SensorMetaDataManager.getInstance().getSensorMetaData("none"));
    }
}
