/*
 * Robolectric tests that drive the plug-in through its whole lifecycle: starting it and checking
 * stored defaults, bundled files, map group, preference screen, CoT input and crash handler, then
 * restarting, stopping, opening and closing the tool panel, polling the self position, and
 * exercising the preference screen's lists and dialogs. Each test begins with start() and inspects
 * results through the shared helpers prefs(), view(), dialog() and click(). Shadows stand in for
 * Android's looper, toasts and receivers.
 */
package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.Switch;

import com.galdetix.android.checkpoints.objects.IOnLocationUpdated;
import com.galdetix.android.checkpoints.objects.LocationManager;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.ui.CheckPointsPreferenceFragment;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.checkpoints.utils.CrashReporterExceptionHandler;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.comms.CotService;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PluginTestSupport {

    @Test
    public void startWritesDefaultsFoldersFilesAndRegistersTheParts() {
        start();
        assertEquals("jpg", prefs().getString("cp_snap_shot_format", null));
        assertEquals("1772", prefs().getString("checkpoint_tcp_motion_port", null));
        assertEquals("off", prefs().getString("checkpoint_auto_record_camera_1", null));
        assertNotNull(prefs().getString("checkpoint_camera_id_1", null));
        assertTrue(CheckPointUtils.getCamera2SnapShotsDir().isDirectory());
        assertTrue(new File(CheckPointUtils.getAudioAlertFilesDir(), "electronicChime.mp3").isFile());
        assertTrue(new File(CheckPointUtils.getPdfFilesDir(), "CheckPoints_MIL_SETUP_1.0_20_OCT_2024.pdf").isFile());
        // The map group, the tools preference entry and the CoT input on port 8088 are registered
        // during start, so each is found without opening the tool.
        assertNotNull(host.activity.getMapView().getRootGroup().findMapGroup("CheckPoints"));
        assertNotNull(ToolsPreferenceFragment.find("CheckPointsPreferences"));
        assertTrue(CotService.getInputs().contains("0.0.0.0:8088:tcp"));
        // The crash reporter replaces the process-wide default handler, so the check is against
        // Thread's static handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporterExceptionHandler);
    }

    @Test
    public void startKeepsStoredValuesAndCameraIdsAcrossRestarts() {
        start();
        String cameraId = prefs().getString("checkpoint_camera_id_1", null);
        // An empty playback speed is stored on purpose: the restart must keep an existing key even
        // when its value is empty, not replace it with a default.
        prefs().edit().putString("cp_snap_shot_format", "png").putString("checkpoint_playback_speed", "").commit();
        host.stop();
        start();
        // The camera id generated on the first start must be reused, not regenerated, after a stop
        // and a second start.
        assertEquals(cameraId, prefs().getString("checkpoint_camera_id_1", null));
        assertEquals("png", prefs().getString("cp_snap_shot_format", null));
        assertEquals("", prefs().getString("checkpoint_playback_speed", null));
    }

    @Test
    public void stopClosesTheAlertPortAndTheReceiver() throws Exception {
        start();
        // The port is checked through waitFor rather than once, both after start and after stop.
        waitFor("the TCP alert port", () -> canConnect(1772));
        host.stop();
        waitFor("the TCP alert port to close", () -> !canConnect(1772));
        host.pressTool();
        // Once stopped, pressing the tool no longer opens the panel, so the close view cannot be
        // found.
        assertNull(view(R.id.close));
        host = null;
    }

    /**
     * Only a refused connection counts as closed; any other failure, such as the newline write
     * failing after the peer hangs up, counts as open.
     */
    private static boolean canConnect(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write("\n".getBytes());
            return true;
        } catch (ConnectException e) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @Test
    public void toolOpensThePanelAndCloseAsksFirst() {
        start().pressTool();
        assertNotNull(view(R.id.close));
        view(R.id.close).performClick();
        // Pressing close shows a confirmation dialog first; the negative button leaves the panel
        // open.
        AlertDialog close = dialog();
        assertEquals("Do you want to QUIT the CheckPoint App?", shadowOf(close).getMessage().toString());
        click(close, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(view(R.id.close));

        // Back is routed through the same confirmation, and only the positive button removes the
        // panel.
        host.activity.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(view(R.id.close));
    }

    @Test
    public void selfPositionIsPolled() throws Exception {
        start();
        AtomicReference<String> latitude = new AtomicReference<>();
        // The callback is registered before the self marker moves, so the first poll after the
        // move reaches it.
        LocationManager.getInstance().registerLocationCallback(new IOnLocationUpdated() {
            @Override
            public void onLocationUpdated(String lat, String lon) {
                latitude.set(lat);
            }
        });
        host.activity.getMapView().getSelfMarker().setPoint(new GeoPoint(38.8977, -77.0365));
        // The latitude comes back with eight decimals, so 38.8977 arrives as "38.89770000". The
        // loop allows up to 40 rounds of 500 ms looper time.
        for (int i = 0; i < 40 && !"38.89770000".equals(latitude.get()); i++) {
            // Idling advances the main looper's clock so scheduled polls run, and the short real
            // sleep gives other threads time to report.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals("38.89770000", latitude.get());

        host.stop();
        host = null;
        // After stop the value is cleared and two more seconds of looper time pass; a value
        // arriving now would mean polling outlived the plug-in.
        latitude.set(null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(latitude.get());
    }

    @Test
    public void fileTransferReceiverIsRegistered() {
        start();
        // The receiver is looked up by its action on the application shadow, so no broadcast has
        // to be sent.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("checkpoints_video_picture_transfer")).isEmpty());
    }

    private PreferenceFragment openPreferences() {
        host.activity.openToolPreference("CheckPointsPreferences");
        // The fragment is found through the key registered at start and is valid only after
        // openToolPreference has shown it.
        return (PreferenceFragment) ToolsPreferenceFragment.find("CheckPointsPreferences").getFragment();
    }

    private static void press(Preference preference) {
        // The click listener is called directly, so the press works even though the fragment's
        // list rows are never laid out.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void preferenceListsStoreValuesAndSummariesFollow() {
        start();
        PreferenceFragment fragment = openPreferences();
        ListPreference format = (ListPreference) fragment.findPreference("cp_snap_shot_format");
        // Summaries are read again after each commit without reopening the screen, so they must
        // follow preference changes live.
        assertTrue(format.getSummary().toString().endsWith("Format: jpg"));
        prefs().edit().putString("cp_snap_shot_format", "png").commit();
        assertTrue(format.getSummary().toString().endsWith("Format: png"));
        ListPreference record = (ListPreference) fragment.findPreference("checkpoint_auto_record_camera_1");
        prefs().edit().putString("checkpoint_auto_record_camera_1", "on").commit();
        assertTrue(record.getSummary().toString().endsWith("Auto Record: on"));
        ListPreference vibrate = (ListPreference) fragment.findPreference("checkpoint_auto_vibrate_camera_1");
        prefs().edit().putString("checkpoint_auto_vibrate_camera_1", "on").commit();
        // Turning a vibration alert on also stores cp_vibration_supported as true.
        assertTrue(prefs().getBoolean("cp_vibration_supported", false));
        assertTrue(vibrate.getSummary().toString().endsWith("Vibration Alert: on"));

        // The system recreates the screen through the no-argument constructor.
        CheckPointsPreferenceFragment recreated = new CheckPointsPreferenceFragment();
        // commitNow attaches the fragment synchronously, so its preferences exist on the next line
        // and show the png stored earlier.
        host.activity.getFragmentManager().beginTransaction().add(recreated, "recreated").commitNow();
        assertTrue(recreated.findPreference("cp_snap_shot_format").getSummary().toString().endsWith("Format: png"));
    }

    @Test
    public void compressionDialogChecksItsInput() {
        start();
        Preference compression = openPreferences().findPreference("cp_snap_shot_compression_amount");
        press(compression);
        AlertDialog dialog = dialog();
        EditText amount = dialog.findViewById(R.id.compressionAmount);
        // Empty input, 101 and 99999999999 are each rejected with a toast; the last is too large
        // for an int yet still gets the range message.
        amount.setText("");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a compression amount", ShadowToast.getTextOfLatestToast());
        amount.setText("101");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a number between 0 - 100", ShadowToast.getTextOfLatestToast());
        amount.setText("99999999999");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a number between 0 - 100", ShadowToast.getTextOfLatestToast());
        amount.setText("40");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The accepted amount is stored as a string, and the summary updates to match.
        assertEquals("40", prefs().getString("cp_snap_shot_compression_amount", null));
        assertTrue(compression.getSummary().toString().endsWith("Amount: 40"));
    }

    @Test
    public void guidesAboutAndBoardWarning() {
        start();
        PreferenceFragment fragment = openPreferences();
        // The ninth entry on the screen is found by position, not by key, and opens a dialog
        // holding a PDFView.
        press(fragment.getPreferenceScreen().getPreference(8));
        assertNotNull(dialog().findViewById(R.id.pdfView));
        assertTrue(dialog().findViewById(R.id.pdfView) instanceof PDFView);

        press(fragment.findPreference("about"));
        assertEquals("About", shadowOf(dialog()).getTitle().toString());

        press(fragment.findPreference("configure"));
        AlertDialog warning = dialog();
        Switch first = warning.findViewById(R.id.switch1);
        first.setChecked(true);
        // The continue button stays hidden with only the first switch checked and appears once the
        // second is checked too.
        assertEquals(android.view.View.GONE, warning.findViewById(R.id.continueButton).getVisibility());
        ((Switch) warning.findViewById(R.id.switch2)).setChecked(true);
        assertEquals(android.view.View.VISIBLE, warning.findViewById(R.id.continueButton).getVisibility());
    }
}
