/*
 * Robolectric tests that drive the plug-in's Camera Setup panel against a local board and check
 * how each camera's placement moves between the board, the seek bars, the preferences and the map.
 * openCameraSetup starts the host and, if asked, the board. It then writes the stream preferences
 * the panel reads, runs the looper past the first self-position read, and presses the tool and the
 * Camera Setup button. loadFromBoard goes on to wait until camera 1's bearing from the board
 * shows. The later tests place a camera by a map tap or at the self marker, change its range and
 * commit it to the board, and they also check coordinate entry, validation, and leaving the panel.
 */
package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.maps.SensorFOV;
import com.galdetix.android.video.ConnectionEntry;
import com.galdetix.android.video.manager.VideoManager;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSetupTest extends PluginTestSupport {

    /**
     * Read from the preferences once the plug-in has started; it is the map UID of camera 1's
     * marker, with "cp1" added for its video entry and "-fov" for its field-of-view item.
     */
    private String cameraId;

    /**
     * With boardOn false a test either has no board at all or has started and changed the board
     * itself beforehand.
     */
    private void openCameraSetup(boolean boardOn) throws Exception {
        start();
        if (boardOn) {
            startBoard();
        }
        // The address and ports 8011 and 8012 match what startBoard gives the board, so camera 1's
        // video entry later carries that address and port 8011; commit() writes at once, before
        // the panel opens and reads them.
        prefs().edit().putString("checkpoint_camera_url", BOARD_ADDRESS).putString("checkpoint_camera_port_1", "8011")
                .putString("checkpoint_camera_name_1", "Cam1").putString("checkpoint_camera_port_2", "8012")
                .putString("checkpoint_camera_name_2", "Cam2").commit();
        // Read after start(), so the value is whatever the plug-in stored for camera 1, or null if
        // it stored none.
        cameraId = prefs().getString("checkpoint_camera_id_1", null);
        // The self position has been read once before Camera Setup listens to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(100);
        // Pressing the tool shows the panel, and the Camera Setup button inside it opens the form;
        // idle() then runs the posted work so the form's views exist.
        host.pressTool();
        view(R.id.cameraSetup).performClick();
        CheckPointsExample.idle();
    }

    private void loadFromBoard() throws Exception {
        openCameraSetup(true);
        SeekBar bearing = view(R.id.bearingSeekBar);
        // Camera 1's bearing on the board is 45, and the seek bar only reaches it once the board's
        // reply is applied, so the reads that follow happen after the load.
        waitFor("the board's camera values", () -> bearing.getProgress() == 45);
    }

    @Test
    public void loadsEachCamerasPlacementFromTheBoard() throws Exception {
        loadFromBoard();
        // Range 400, angle 70 and alpha 3 come from the same board reply as the bearing of 45.
        assertEquals(400, ((SeekBar) view(R.id.rangeSeekBar)).getProgress());
        assertEquals(70, ((SeekBar) view(R.id.angleSeekBar)).getProgress());
        assertEquals(3, ((SeekBar) view(R.id.alphaSeekBar)).getProgress());
        // Camera 2's values are checked only through its preference keys, which end in 2, and may
        // land after camera 1's, so they get their own wait.
        waitFor("camera 2's values", () -> "90".equals(prefs().getString("cp_fov_bearing2", null)));
        // The latitude is kept as the board's text, under the key ending in 1 for camera 1.
        assertEquals("38.8977", prefs().getString("cp_board_latitude1", null));
    }

    @Test
    public void aCameraWithoutPlacementOnTheBoardLeavesTheOther() throws Exception {
        startBoard();
        // Removing "cam1SA" from the live store before the panel opens leaves the board with no
        // placement for camera 1 only.
        boardStore().remove("cam1SA");
        openCameraSetup(false);
        waitFor("camera 2's values", () -> "90".equals(prefs().getString("cp_fov_bearing2", null)));
        // A camera missing on the board must not bring up the connection-failure toast meant for
        // an unreachable board.
        assertNotEquals("Could Not Connect to Board.", ShadowToast.getTextOfLatestToast());
        waitFor("the form", () -> view(R.id.scrollViewContainer).getVisibility() == View.VISIBLE);
        ((RadioButton) view(R.id.cam_2)).setChecked(true);
        assertEquals(90, ((SeekBar) view(R.id.bearingSeekBar)).getProgress());
        ((RadioButton) view(R.id.cam_1)).setChecked(true);
        assertEquals("Set Camera 1 FOV", ((TextView) view(R.id.fovTitle)).getText().toString());
    }

    @Test
    public void noBoardLeavesCameraSetup() throws Exception {
        openCameraSetup(false);
        // With no board the panel shows this toast, and the Camera Setup button view returns while
        // the form's range bar is gone.
        waitFor("the connection failure", () -> "Could Not Connect to Board.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the panel", () -> view(R.id.cameraSetup) != null && view(R.id.rangeSeekBar) == null);
    }

    @Test
    public void placedByMapTapAdjustedCommittedAndLeft() throws Exception {
        loadFromBoard();
        // Another tool of the host has pushed its own map listeners.
        MapView mapView = host.activity.getMapView();
        // Counts map clicks that reach the host tool's listener; the final assert expects exactly
        // 1, so the tap made while placing the camera never reaches it and the tap after leaving
        // does.
        AtomicInteger hostTaps = new AtomicInteger();
        mapView.getMapEventDispatcher().pushListeners();
        mapView.getMapEventDispatcher().addMapEventListener(event -> {
            if (event.getType().equals(MapEvent.MAP_CLICK)) {
                hostTaps.incrementAndGet();
            }
        });
        // Camera 2 chosen on an earlier visit does not carry over to this one.
        ((RadioButton) view(R.id.cam_2)).setChecked(true);
        view(R.id.back).performClick();
        view(R.id.cameraSetup).performClick();
        CheckPointsExample.idle();
        waitFor("the board's camera values", () -> ((SeekBar) view(R.id.bearingSeekBar)).getProgress() == 45);
        view(R.id.manually_place_cam_btn).performClick();
        // A map click at screen point (40, 60) with no item places camera 1 while manual placement
        // is on.
        mapView.getMapEventDispatcher().dispatch(new MapEvent(MapEvent.MAP_CLICK, null, new PointF(40, 60)));
        CheckPointsExample.idle();
        Marker marker = (Marker) mapView.getMapItem(cameraId);
        // The same screen point converted to a geo point must match the marker's latitude within
        // 1e-9.
        GeoPoint tapped = mapView.inverseWithElevation(40, 60).get();
        assertEquals(tapped.getLatitude(), marker.getPoint().getLatitude(), 1e-9);
        // The marker links to a video entry whose UID is cameraId plus "cp1", built from the
        // stream preferences: the board's address and camera 1's port 8011.
        assertEquals(cameraId + "cp1", marker.getMeta("videoUID"));
        assertTrue(marker.isPersisted());
        ConnectionEntry entry = VideoManager.getInstance().getEntries().stream()
                .filter(e -> e.getUID().equals(cameraId + "cp1")).findFirst().get();
        assertEquals(BOARD_ADDRESS, entry.getAddress());
        assertEquals(8011, entry.getPort());

        ((SeekBar) view(R.id.rangeSeekBar)).setProgress(500);
        CheckPointsExample.idle();
        assertEquals("500", prefs().getString("cp_fov_range1", null));
        assertEquals(500, ((SensorFOV) mapView.getMapItem(cameraId + "-fov")).getRange());

        // Commit sends camera 1's placement to the board; in the board's "cam1SA" values index 0
        // holds the latitude as String.valueOf gives it and index 3 the range.
        view(R.id.commitCamera1).performClick();
        String latitude = String.valueOf(tapped.getLatitude());
        waitFor("the placement on the board", () -> latitude.equals(board.getValues("cam1SA")[0]));
        assertEquals("500", board.getValues("cam1SA")[3]);

        view(R.id.back).performClick();
        CheckPointsExample.idle();
        // Back removes camera 1's marker from the map and returns to the view with the Camera
        // Setup button.
        assertNull(mapView.getMapItem(cameraId));
        assertNotNull(view(R.id.cameraSetup));
        mapView.getMapEventDispatcher().dispatch(new MapEvent(MapEvent.MAP_CLICK, null, new PointF(40, 60)));
        assertEquals(1, hostTaps.get());
    }

    @Test
    public void placedAtMyPositionAndCoordinatesConvert() throws Exception {
        loadFromBoard();
        host.activity.getMapView().getSelfMarker().setPoint(new GeoPoint(38.8977, -77.0365));
        TextView gps = view(R.id.eud_lat_tv);
        // Up to 20 rounds of 500 ms looper time, about 10 s, until the position label shows the
        // self marker's new latitude.
        for (int i = 0; i < 20 && !gps.getText().toString().contains("38.8977"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        // Auto placement puts camera 1 at the self marker's point, as the latitude check shows.
        view(R.id.auto_place_cam_btn).performClick();
        CheckPointsExample.idle();
        Marker marker = (Marker) host.activity.getMapView().getMapItem(cameraId);
        assertEquals(38.8977, marker.getPoint().getLatitude(), 1e-9);
        EditText mgrs = view(R.id.mgrsET);
        // The MGRS field is checked against the utility's conversion of the same decimal strings
        // and against a fixed text, which pins both the value and its spacing.
        assertEquals(CheckPointUtils.getMGRS("38.8977", "-77.0365"), mgrs.getText().toString());
        assertEquals("18S UJ 23394 07395", mgrs.getText().toString());

        EditText latitude = view(R.id.latET);
        EditText longitude = view(R.id.lonET);
        // With latitude and longitude cleared, an MGRS entry without spaces is converted back to
        // decimal degrees, within 1e-4 of the original point.
        latitude.setText("");
        longitude.setText("");
        mgrs.setText("18SUJ2339407395");
        CheckPointsExample.idle();
        assertEquals(38.8977, Double.parseDouble(latitude.getText().toString()), 1e-4);
        assertEquals(-77.0365, Double.parseDouble(longitude.getText().toString()), 1e-4);

        // A latitude of 95 lies outside -90 to 90, and "-." is not a number; panning rejects both
        // with the same toast.
        latitude.setText("95");
        view(R.id.pan_btn).performClick();
        CheckPointsExample.idle();
        assertEquals("Please enter a valid location", ShadowToast.getTextOfLatestToast());
        latitude.setText("-.");
        view(R.id.pan_btn).performClick();
        CheckPointsExample.idle();
        assertEquals("Please enter a valid location", ShadowToast.getTextOfLatestToast());
    }
}
