/*
 * Tests the plug-in's CheckPointDialogUtils dialogs by opening each one directly on the host's
 * MapView with the test's preferences and a callback. Each input test fills fields, presses the
 * positive button and reads the latest toast to see the first failed check. It then corrects the
 * field and checks the stored preferences and that the callback ran. Other tests check that the
 * clear-folders dialog deletes only the checked folders' files, that the crash reporter writes one
 * log and hands the crash on, and that the password log records a use without the password.
 */
package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointDialogUtils;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.checkpoints.utils.CrashReporterExceptionHandler;
import com.galdetix.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The dialogs the plug-in offers that nothing calls yet, and the crash reporter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest extends PluginTestSupport {

    /**
     * Set by the callback each dialog gets, which shows that a save ran.
     */
    private final AtomicBoolean changed = new AtomicBoolean();

    private MapView mapView() {
        return host.activity.getMapView();
    }

    @Test
    public void cameraSetupViewChecksAndStoresTheStream() {
        start();
        CheckPointDialogUtils.showCameraSetupView(host.pluginContext, mapView(), mapView().getResources(), prefs(), () -> changed.set(true));
        AlertDialog dialog = dialog();
        set(dialog, R.id.camera1NameET, "Gate A");
        set(dialog, R.id.camera2NameET, "");
        // Camera 2's empty name is reported even though camera 1's name is filled.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the name of camera 2", ShadowToast.getTextOfLatestToast());
        set(dialog, R.id.camera2NameET, "Gate B");
        set(dialog, R.id.url1, "1.2.3");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid IP Address for camera 1", ShadowToast.getTextOfLatestToast());
        set(dialog, R.id.url1, BOARD_ADDRESS);
        set(dialog, R.id.port1, "8011");
        set(dialog, R.id.port2, "99999");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid Port for camera 2", ShadowToast.getTextOfLatestToast());
        set(dialog, R.id.port2, "8012");
        // With every field valid the dialog saves the stream to the preferences and calls the
        // callback.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(changed.get());
        assertEquals(BOARD_ADDRESS, prefs().getString("checkpoint_camera_url", null));
        assertEquals("Gate B", prefs().getString("checkpoint_camera_name_2", null));
    }

    @Test
    public void clearDirectoriesDeletesTheCheckedFoldersOnlyAfterBothSwitches() throws Exception {
        start();
        // One-byte files go into camera 1's videos folder and camera 2's snapshots folder, so each
        // folder has something to delete.
        File video = new File(CheckPointUtils.getCamera1VideosDir(), "a.mp4");
        File snapshot = new File(CheckPointUtils.getCamera2SnapShotsDir(), "a.jpg");
        Files.write(video.toPath(), new byte[]{1});
        Files.write(snapshot.toPath(), new byte[]{1});
        CheckPointDialogUtils.showClearDirectoriesView(host.pluginContext, mapView(), mapView().getResources());
        AlertDialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.id.videoDirectoryCheckBox)).setChecked(true);
        ((Switch) dialog.findViewById(R.id.switch1)).setChecked(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.confirmButton).getVisibility());
        ((Switch) dialog.findViewById(R.id.switch2)).setChecked(true);
        dialog.findViewById(R.id.confirmButton).performClick();
        // The checked folder's file is gone, the unchecked snapshot stays, and the videos folder
        // itself is kept as a directory.
        assertFalse(video.exists());
        assertTrue(snapshot.exists());
        assertTrue(CheckPointUtils.getCamera1VideosDir().isDirectory());
    }

    @Test
    public void audioFilePickerStoresTheFileTapped() {
        start();
        CheckPointDialogUtils.showSelectAudioAlertSoundFileView(host.pluginContext, host.activity, mapView(),
                mapView().getResources(), prefs(), () -> changed.set(true));
        ListView files = dialog().findViewById(R.id.audioAlertFilesLV);
        // The picker lists three sound files; the beep is found by name because the test does not
        // rely on their order.
        assertEquals(3, files.getAdapter().getCount());
        int beep = 0;
        while (!((File) files.getAdapter().getItem(beep)).getName().equals("answeringMachineBeep.mp3")) {
            beep++;
        }
        // getView builds the row as the list would, and clicking it runs the row's listener, which
        // stores the file for camera 1.
        files.getAdapter().getView(beep, null, files).performClick();
        CheckPointsExample.idle();
        assertTrue(changed.get());
        assertEquals("answeringMachineBeep.mp3", prefs().getString("checkpoint_audio_alert_file_camera_1", null));
    }

    @Test
    public void alertPortDialogsCheckTheirInput() {
        start();
        CheckPointDialogUtils.showSetMotionAlertsUDPView(host.pluginContext, host.activity, mapView(),
                mapView().getResources(), prefs(), () -> changed.set(true));
        AlertDialog udp = dialog();
        set(udp, R.id.group, "10.1.1.1");
        set(udp, R.id.port, "23435");
        click(udp, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid Group IP Address", ShadowToast.getTextOfLatestToast());
        set(udp, R.id.group, "224.3.4.6");
        click(udp, DialogInterface.BUTTON_POSITIVE);
        assertEquals("224.3.4.6", prefs().getString("checkpoint_udp_motion_group", null));
        assertEquals("23435", prefs().getString("checkpoint_udp_motion_port", null));

        CheckPointDialogUtils.showSetMotionAlertsView(host.pluginContext, host.activity, mapView(),
                mapView().getResources(), prefs(), () -> changed.set(true));
        AlertDialog tcp = dialog();
        set(tcp, R.id.alertPort, "65536");
        click(tcp, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid Port", ShadowToast.getTextOfLatestToast());
        set(tcp, R.id.alertPort, "1773");
        click(tcp, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1773", prefs().getString("checkpoint_tcp_motion_port", null));
    }

    @Test
    public void crashesAreWrittenAndHandedOn() throws Exception {
        start();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The default handler is swapped for a recorder before the reporter is built, so whatever
        // it hands the crash on to is the recorder; finally restores the old one for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
        try {
            IllegalStateException crash = new IllegalStateException("board gone");
            new CrashReporterExceptionHandler().uncaughtException(new Thread("alerts"), crash);
            assertEquals(crash, handedOn.get());
            // start() emptied the plug-in's folders, so the crash folder must hold exactly this
            // one log.
            File[] logs = CheckPointUtils.getCrashDir().listFiles();
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()));
            // The log names the thread and gives the exception's class and message.
            assertTrue(log.contains("Thread: alerts"));
            assertTrue(log.contains("IllegalStateException: board gone"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // The password log on shared storage records a use, never the password.
        CheckPointUtils.writePasswordToLog("board-secret");
        // The log file sits in the plug-in's folder; it must show the "Password - " entry but not
        // the text passed in.
        String passwords = new String(Files.readAllBytes(new File(CheckPointUtils.getCheckPointDir(), "password_log.txt").toPath()));
        assertTrue(passwords.contains("Password - "));
        assertFalse(passwords.contains("board-secret"));
    }
}
