/*
 * Drives a screen for placing up to two checkpoint cameras on the map and sending each camera's
 * position and field of view to a board over SSH. initialize must run before the view is built,
 * because it supplies the map, inflater, preferences and SSH helper, and it loads the camera IDs
 * and URL. Building the view asks the board for its current settings, and onParseStringArray
 * stores the replies in fields and preferences. The user places the selected camera by a map tap,
 * by own position or by typing coordinates, then tunes range, bearing, angle, alpha and color,
 * with each change redrawing the marker through createCamera, and finally commits. Sliders write
 * preferences that createCamera reads back, and the selected camera is kept both in a field and in
 * a static shared object.
 */
package com.galdetix.android.checkpoints.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.checkpoints.objects.CheckPointConfs;
import com.galdetix.android.checkpoints.objects.IOnLocationUpdated;
import com.galdetix.android.checkpoints.objects.LocationManager;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.checkpoints.utils.ISSHListener;
import com.galdetix.android.checkpoints.utils.ssh.SSHUtil;
import com.galdetix.android.cot.detail.SensorDetailHandler;
import com.galdetix.android.maps.MapEvent;
import com.galdetix.android.maps.MapEventDispatcher;
import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.Marker;
import com.galdetix.android.maps.SensorFOV;
import com.galdetix.android.user.PlacePointTool;
import com.galdetix.android.video.ConnectionEntry;
import com.galdetix.android.video.manager.VideoManager;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.map.CameraController;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Acts as its own click listener, SSH result listener and location listener, so all of those
 * callbacks share the fields below. Their widget changes go through mapView.post, which runs them
 * on the map view's UI thread.
 */
public class CameraSetupFragment extends Fragment implements View.OnClickListener, ISSHListener, IOnLocationUpdated {

    private static final String TAG = "CameraSetupFragment";

    ScrollView cameraSetupScrollView;
    /**
     * Shown in place of the scroll view while a commit is in flight.
     */
    ProgressBar cameraSetupPB;

    RadioGroup selectedCamGroup, colorGroup;
    RadioButton cam1Btn, cam2Btn, greenBtn, cyanBtn, yellowBtn, blueBtn;

    /**
     * Commits whichever camera is selected. Its label and enabled state follow the selection.
     */
    Button commitCamera1Btn;

    /**
     * Static, so it is shared across instances. createCamera reads the selected camera from here
     * rather than from selectedCam, so every change of selection sets both.
     */
    private static final CheckPointConfs currentCheckPointPrefs = new CheckPointConfs();

    /**
     * Selected camera, 1 or 2. Any value other than 1 is handled as camera 2.
     */
    private int selectedCam = 1;

    /**
     * Set when the camera gets a position on the map and cleared after a valid commit. The camera
     * selection listener uses these flags to decide whether the commit button and FOV controls
     * show.
     */
    private boolean isCam1Placed = false;
    private boolean isCam2Placed = false;

    private MapView mapView;
    private SharedPreferences sharedPreferences;

    /**
     * Eight decimal places, so 12.3456789012 is written as "12.34567890". Used when MGRS input
     * fills the latitude and longitude fields.
     */
    private DecimalFormat df = new DecimalFormat("0.00000000");

    /**
     * Static because the static createCamera reads them. Set from preferences in initialize, and
     * null when those keys are absent.
     */
    private static String cameraID1;
    private static String cameraID2;

    /**
     * Board address used for SSH commands. Null means it is not configured, and onCreateView then
     * leaves the screen.
     */
    private String cameraUrl;

    /**
     * Last placed position of each camera, taken from a map tap, from own position, or from the
     * marker at commit time.
     */
    private GeoPoint point1;
    private GeoPoint point2;

    /**
     * ARGB colors passed to createCamera for the FOV. Changed by the color radio group and by
     * board replies.
     */
    private int color1 = Color.GREEN;
    private int color2 = Color.GREEN;

    /**
     * Per-camera values as strings, null until a board reply or a slider sets them. They form the
     * commit options and refill the form when the selection changes. Alpha has one decimal, such
     * as "0.3", and color is one of green, cyan, yellow or blue.
     */
    private String newRange1;
    private String newBearing1;
    private String newAngle1;
    private String newAlpha1;
    private String newColor1;
    private String newLat1;
    private String newLon1;
    private String newRange2;
    private String newBearing2;
    private String newAngle2;
    private String newAlpha2;
    private String newColor2;
    private String newLat2;
    private String newLon2;

    private Context pluginContext;

    private Resources resources;

    /**
     * One button places whichever camera is selected, and its label changes with the selection.
     */
    Button placeCamera1Btn;

    private Button panToLocationBtn;

    private SSHUtil sshUtil;

    private LayoutInflater pluginInflater;

    /**
     * Passed to persist in createCamera. It is static so the static method can reach it, and it is
     * set in initialize.
     */
    static Class classObj;

    /**
     * Draws or refreshes one camera marker and its field-of-view cone. Camera 1 or camera 2
     * settings are chosen from the shared selection, not from any parameter. Every numeric setting
     * is parsed from preferences, so a non-numeric stored value throws NumberFormatException.
     * point, the callsign and the video entry are used only when no item with the camera's UID
     * exists. Callers here either remove the marker first or call only after finding none, so they
     * take the creation path.
     */
    private static void createCamera(MapView mapView, SharedPreferences sharedPreferences, GeoPoint point, int color) {
        // Local URL read from preferences, separate from the cameraUrl field. It becomes the video
        // stream address.
        String cameraUrl = sharedPreferences.getString("checkpoint_camera_url", "10.151.50.10");
        String port = sharedPreferences.getString("checkpoint_camera_port_1", "8011");
        String cameraName = sharedPreferences.getString("checkpoint_camera_name_1", "cp1");
        // The values above and here are camera 1's defaults. The block below swaps in camera 2's
        // keys, names and defaults.
        String cameraID = cameraID1;
        String meta = "cp1";
        String type = "CheckPoint1-";
        String stream = "CheckPointStream1 ";
        int range = Integer.parseInt(sharedPreferences.getString("cp_fov_range1", "400"));
        int bearing = Integer.parseInt(sharedPreferences.getString("cp_fov_bearing1", "0"));
        int angle = Integer.parseInt(sharedPreferences.getString("cp_fov_angle1", "70"));
        double alpha = Double.parseDouble(sharedPreferences.getString("cp_fov_alpha1", "0.3"));
        // Reads the shared selection, so it must agree with selectedCam for a caller to get the
        // camera it means.
        if(currentCheckPointPrefs.getSelectedCam() == 2) {
            cameraID = cameraID2;
            meta = "cp2";
            type = "CheckPoint2-";
            stream = "CheckPointStream2 ";
            port = sharedPreferences.getString("checkpoint_camera_port_2", "8012");
            cameraName = sharedPreferences.getString("checkpoint_camera_name_2", "cp2");
            range = Integer.parseInt(sharedPreferences.getString("cp_fov_range2", "400"));
            bearing = Integer.parseInt(sharedPreferences.getString("cp_fov_bearing2", "0"));
            angle = Integer.parseInt(sharedPreferences.getString("cp_fov_angle2", "70"));
            alpha = Double.parseDouble(sharedPreferences.getString("cp_fov_alpha2", "0.3"));
        }
        // An existing marker is reused as it is, and only its FOV and metadata are updated below.
        MapItem item = mapView.getMapItem(cameraID);
        if(item == null) {
            PlacePointTool.MarkerCreator creator = new PlacePointTool.MarkerCreator(point);
            creator.showCotDetails(false);
            creator.setArchive(true);
            creator.setType("b-m-p-s-p-loc");
            creator.setCallsign(type + mapView.getDeviceCallsign());
            creator.setNeverPersist(false);
            creator.setUid(cameraID);
            // Removes any older video entry whose UID matches the one built below, so the stream
            // settings come from the current preferences.
            List<ConnectionEntry> ces = VideoManager.getInstance().getEntries();
            for(ConnectionEntry entry : ces) {
                if(entry.getUID().equals(cameraID + meta)) {
                    VideoManager.getInstance().removeEntry(entry);
                    Log.d(TAG, "Connection exists remove it so we can make sure its up to date");
                }
            }
            ConnectionEntry entry = new ConnectionEntry();
            entry.setAddress(cameraUrl);
            entry.setAlias(stream + cameraName);
            entry.setBufferTime(0);
            entry.setIgnoreEmbeddedKLV(true);
            entry.setNetworkTimeout(0);
            entry.setProtocol(ConnectionEntry.Protocol.HTTP);
            // The port is stored as text, so a non-numeric value throws here before the entry is
            // added.
            entry.setPort(Integer.parseInt(port));
            entry.setUID(cameraID + meta);
            // The marker's videoUID points at the entry's UID, which is cameraID plus "cp1" or
            // "cp2".
            creator.setMetaString("videoUID", cameraID + meta);
            VideoManager.getInstance().addEntry(entry);
            item = creator.placePoint();
            if(item instanceof Marker) {
                ((Marker)item).setTitle(cameraName);
            }
        }
        // The cast expects a Marker under the camera UID.
        Marker marker = (Marker) item;
        MapItem fovItem = mapView.getMapItem(marker.getUID() + "-fov");
        // split the ARGB color into RGB fractions
        float r = ((color & 0X00FF0000) >> 16) / (float) 0X100;
        // Each channel is divided by 256, not 255, so Color.GREEN (0xFF00FF00) gives r 0, g
        // 255/256 ≈ 0.996 and b 0. The alpha byte is dropped, and alpha comes from preferences
        // instead.
        float g = ((color & 0X0000FF00) >> 8) / (float) 0X100;
        float b = ((color & 0X000000FF) >> 0) / (float) 0X100;
        // An existing SensorFOV gets only a new color and new metrics. Alpha goes into a cone only
        // when one is added in the else branch.
        if (fovItem instanceof SensorFOV) {
            SensorFOV sFov = (SensorFOV) fovItem;
            sFov.setColor(r, g, b);
            sFov.setMetrics(bearing, angle, range);
        } else {
            float[] colArray = {r, g, b, (float) alpha};
            SensorDetailHandler.addFovToMap(marker, bearing, angle, range, colArray, true);
            fovItem = mapView.getMapItem(marker.getUID() + "-fov");
        }
        // The same values are also kept as marker metadata, and the marker is then persisted under
        // classObj.
        marker.setMetaInteger("range", range);
        marker.setMetaInteger("azimuth", bearing);
        marker.setMetaInteger("fov", angle);
        marker.setMetaInteger("displayMagneticReference", 0);
        marker.setMetaDouble("fovAlpha", alpha);
        marker.setMetaDouble("fovRed", r);
        marker.setMetaDouble("fovGreen", g);
        marker.setMetaDouble("fovBlue", b);
        marker.persist(mapView.getMapEventDispatcher(), null, classObj);
        Log.d(TAG, "created");
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView relies on every
     * field set here. The camera IDs and URL are read once, so later preference changes reach this
     * screen only through another call.
     */
    public void initialize(final Context context, MapView mapView, LayoutInflater pluginInflater, Resources resources, final SharedPreferences sharedPreferences) {
        this.pluginContext = context;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
        // The SSH helper reports back through this fragment's ISSHListener methods.
        sshUtil = new SSHUtil(this, sharedPreferences);
        cameraID1 = sharedPreferences.getString("checkpoint_camera_id_1", null);
        cameraID2 = sharedPreferences.getString("checkpoint_camera_id_2", null);
        cameraUrl = sharedPreferences.getString("checkpoint_camera_url", null);
        classObj = this.getClass();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the FOV sliders and color options. It is shown only while the selected camera has a
     * position.
     */
    LinearLayout fovContainer;

    private LinearLayout positionContainer, finalLatContainer, finalLonContainer, convertMGRSContainer, buttonContainer, coordContainer;

    private Button autoPlaceCameraBtn;

    TextView fovTitle;

    SeekBar rangeSeekBar;
    TextView rangeValue;

    SeekBar bearingSeekBar;
    TextView bearingValue;

    SeekBar angleSeekBar;
    TextView angleValue;

    SeekBar alphaSeekBar;
    TextView alphaValue;

    private EditText latValue;
    private EditText lonValue;
    private EditText mgrsValue;
    private TextView hasGPStv;
    private TextView mgrsTV;
    private TextView latTV;
    private TextView lonTV;
    /**
     * True after the manual place button. Commit then validates the marker's own position rather
     * than the typed fields. Reset after every commit attempt.
     */
    private boolean isManual = false;
    // True from the push in placeCamera until popPlacementListeners restores that set.
    private boolean placementListenersPushed = false;

    /**
     * Latest reading from LocationManager, as strings. Null until the first update.
     */
    private String selfLat;
    private String selfLon;

    /**
     * Builds the form from the plugin inflater and wires its listeners. It then either leaves the
     * screen when no camera URL is set, or asks the board for its current settings. Order matters
     * here: the first camera is checked before the selection listener is attached.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears whatever the container already shows, since the view is inflated with no parent
        // and returned for the host to add.
        if (container != null)
            container.removeAllViews();

        // Registers for location updates, which fill the own-position labels and the values used
        // by auto placement.
        LocationManager.getInstance().registerLocationCallback(this);

        View view = pluginInflater.inflate(R.layout.camera_setup_fragment_view, null);

        cameraSetupPB = view.findViewById(R.id.cameraSetupProgressBar);

        cameraSetupScrollView = view.findViewById(R.id.scrollViewContainer);

        selectedCamGroup = view.findViewById(R.id.selected_camera_options);
        cam1Btn = view.findViewById(R.id.cam_1);
        cam2Btn = view.findViewById(R.id.cam_2);
        fovTitle = view.findViewById(R.id.fovTitle);
        fovContainer = view.findViewById(R.id.fovContainer);

        colorGroup = view.findViewById(R.id.color_options);
        greenBtn = view.findViewById(R.id.green);
        cyanBtn = view.findViewById(R.id.cyan);
        yellowBtn = view.findViewById(R.id.yellow);
        blueBtn = view.findViewById(R.id.blue);

        rangeSeekBar = view.findViewById(R.id.rangeSeekBar);
        rangeValue = view.findViewById(R.id.rangeSeekBarValue);

        bearingSeekBar = view.findViewById(R.id.bearingSeekBar);
        bearingValue = view.findViewById(R.id.bearingSeekBarValue);

        angleSeekBar = view.findViewById(R.id.angleSeekBar);
        angleValue = view.findViewById(R.id.angleSeekBarValue);

        alphaSeekBar = view.findViewById(R.id.alphaSeekBar);
        alphaValue = view.findViewById(R.id.alphaSeekBarValue);

        hasGPStv = view.findViewById(R.id.has_gps_tv);
        mgrsTV = view.findViewById(R.id.eud_mgrsTV);
        latTV = view.findViewById(R.id.eud_lat_tv);
        lonTV = view.findViewById(R.id.eud_lon_tv);

        positionContainer = view.findViewById(R.id.lat_lon_container);
        finalLatContainer = view.findViewById(R.id.final_lat_conatiner);
        finalLonContainer = view.findViewById(R.id.final_lon_conatiner);
        convertMGRSContainer = view.findViewById(R.id.mgrs_conatiner);
        buttonContainer = view.findViewById(R.id.btn_container);
        coordContainer = view.findViewById(R.id.coord_container);
        autoPlaceCameraBtn = view.findViewById(R.id.auto_place_cam_btn);
        panToLocationBtn = view.findViewById(R.id.pan_btn);

        latValue = view.findViewById(R.id.latET);
        lonValue = view.findViewById(R.id.lonET);
        mgrsValue = view.findViewById(R.id.mgrsET);

        Button back = view.findViewById(R.id.back);
        placeCamera1Btn = view.findViewById(R.id.manually_place_cam_btn);
        commitCamera1Btn = view.findViewById(R.id.commitCamera1);

        back.setOnClickListener(this);
        placeCamera1Btn.setOnClickListener(this);
        commitCamera1Btn.setOnClickListener(this);
        autoPlaceCameraBtn.setOnClickListener(this);
        panToLocationBtn.setOnClickListener(this);

        // Latitude edits do nothing on their own, because the longitude watcher reads both fields.
        latValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // Reacts to every longitude edit, including those made by setLatLonValues and by the MGRS
        // watcher.
        lonValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {

                // Both fields are read now and checked later on the UI thread.
                String lat = CameraSetupFragment.this.latValue.getText().toString();
                String lon = CameraSetupFragment.this.lonValue.getText().toString();

                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!lat.isEmpty() && !lon.isEmpty()) {
                            // A lone "." or "-" in either field is skipped before validation, as
                            // happens while typing "-12". Only a pair that passes both checks is
                            // converted to MGRS.
                            if((lat.length() != 1 || (!lat.contains(".") && !lat.contains("-"))) && (lon.length() != 1 || (!lon.contains(".") && !lon.contains("-"))) && CheckPointUtils.isValidLatitude(lat) && CheckPointUtils.isValidLongitude(lon)) {
                                String mgrs = CheckPointUtils.getMGRS(lat, lon);
                                mgrsValue.setText(mgrs);
                            }
                            // The commit button and FOV controls are enabled whenever both fields
                            // are non-empty, even when the MGRS conversion above was skipped.
                            commitCamera1Btn.setEnabled(true);
                            fovContainer.setVisibility(View.VISIBLE);
                        } else {
                            commitCamera1Btn.setEnabled(false);
                        }
                    }
                });
            }
        });

        mgrsValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Non-alphanumerics are stripped and letters are uppercased, so "abc de 12345
                // 67890" becomes "ABCDE1234567890".
                final String input = editable.toString();
                final String unformattedMGRS = input.replaceAll("[^a-zA-Z0-9]", "").toUpperCase();
                // The watcher is detached only while this call runs. The edits themselves are
                // posted, so they fire the watcher again after it is re-attached.
                mgrsValue.removeTextChangedListener(this);
                // Fifteen characters is the one case that is formatted and converted to latitude
                // and longitude.
                if (unformattedMGRS.length() == 15) {
                    // format as "ZZB SQ EEEEE NNNNN"
                    final StringBuilder formattedSB = new StringBuilder();

                    // Splits the text into 3, 2, 5 and 5 characters, so "ABCDE1234567890" becomes
                    // "ABC DE 12345 67890", which is 18 characters with spaces.
                    formattedSB.append(unformattedMGRS.substring(0, 3)).append(' ');
                    formattedSB.append(unformattedMGRS.substring(3, 5)).append(' ');
                    formattedSB.append(unformattedMGRS.substring(5, 10)).append(' ');
                    formattedSB.append(unformattedMGRS.substring(10, 15));

                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the text is already in formatted form, the edit is skipped.
                            // This equality check ends the cycle in which replacing the text fires
                            // the watcher again.
                            if (!formattedSB.toString().equals(mgrsValue.getText().toString())) {
                                editable.replace(0, editable.length(), formattedSB.toString());
                                mgrsValue.setSelection(formattedSB.length());
                                // The latitude and longitude fields are filled only when empty, so
                                // a position already typed or placed is not overwritten.
                                double[] latlon = CheckPointUtils.getLatLonFromMGRS(unformattedMGRS);
                                if(latValue.getText().toString().isEmpty()) {
                                    latValue.setText(df.format(latlon[0]));
                                }
                                if(lonValue.getText().toString().isEmpty()) {
                                    lonValue.setText(df.format(latlon[1]));
                                }
                            }
                        }
                    });
                } else if (mgrsValue.getText().toString().length() == 17) {
                    // Reached when the field holds 17 characters, as after one deletion from an
                    // 18-character formatted value. The text is replaced with its compact
                    // alphanumeric form, and both coordinate fields are cleared.
                    final String temp = unformattedMGRS.replaceAll("\\s", "");
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            editable.replace(0, editable.length(), temp);
                            latValue.setText("");
                            lonValue.setText("");
                        }
                    });
                } else if (mgrsValue.getText().toString().length() != 18) {
                    // Any other length except 18 clears the coordinate fields. At 18, the
                    // formatted length, they are left alone.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            latValue.setText("");
                            lonValue.setText("");
                        }
                    });
                }
                // Re-attached on every path, so the watcher stays active after this call.
                mgrsValue.addTextChangedListener(this);
            }
        });

        // Without a URL the board cannot be asked, so the user is told and the screen returns to
        // the parent fragment straight away.
        if(cameraUrl == null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CameraSetupFragment.this.mapView.getContext(), "Camera URL is not set up yet", Toast.LENGTH_SHORT).show();
                }
            });
            back();
        } else {
            // Asks the board for its current camera settings. The replies are handled in
            // onParseStringArray.
            sshUtil.sendGetSAInfoCommand(this, cameraUrl);
        }

        // The first camera is checked before the listener is attached, so this initial selection
        // does not run the listener. That listener would parse per-camera values that are still
        // null at this point. The shared selection is set to match, since it outlives the screen.
        cam1Btn.setChecked(true);
        currentCheckPointPrefs.setSelectedCam(1);
        // selectedCam is updated before the sliders are set, so the slider listeners those calls
        // fire write the values back to the newly selected camera.
        selectedCamGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.cam_1:
                        currentCheckPointPrefs.setSelectedCam(1);
                        selectedCam = 1;
                        placeCamera1Btn.setText("Place Camera 1");
                        fovTitle.setText("Set Camera 1 FOV");
                        commitCamera1Btn.setText("Commit Cam1");

                        // Until the board's reply for this camera arrives, the form keeps what it
                        // shows.
                        if(newBearing1 != null && newRange1 != null && newAngle1 != null && newAlpha1 != null && newColor1 != null) {
                            // setProgress fires the slider listeners, which store these values in
                            // camera 1's preferences and redraw its marker if it exists.
                            rangeSeekBar.setProgress(Integer.parseInt(newRange1));
                            rangeValue.setText(newRange1);
                            bearingSeekBar.setProgress(Integer.parseInt(newBearing1));
                            bearingValue.setText(newBearing1);
                            angleSeekBar.setProgress(Integer.parseInt(newAngle1));
                            angleValue.setText(newAngle1);
                            // Alpha is stored with one decimal and the slider counts tenths, so
                            // "0.3" gives progress 3. The cast truncates, so "0.35" would also
                            // give 3.
                            alphaSeekBar.setProgress((int)(Double.parseDouble(newAlpha1) * 10.0));
                            alphaValue.setText(newAlpha1);

                            // Checking a color button fires the color listener, which sets color1
                            // and redraws camera 1's marker. An unknown color name leaves the
                            // buttons as they are.
                            switch(newColor1) {
                                case "green":
                                    greenBtn.setChecked(true);
                                    break;
                                case "cyan":
                                    cyanBtn.setChecked(true);
                                    break;
                                case "yellow":
                                    yellowBtn.setChecked(true);
                                    break;
                                case "blue":
                                    blueBtn.setChecked(true);
                                    break;
                            }
                        }

                        // The commit button and FOV controls show only for a camera that has a
                        // position.
                        if(!isCam1Placed) {
                            commitCamera1Btn.setEnabled(false);
                            fovContainer.setVisibility(View.GONE);
                        } else {
                            commitCamera1Btn.setEnabled(true);
                            fovContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.cam_2:
                        currentCheckPointPrefs.setSelectedCam(2);
                        selectedCam = 2;
                        placeCamera1Btn.setText("Place Camera 2");
                        fovTitle.setText("Set Camera 2 FOV");
                        commitCamera1Btn.setText("Commit Cam2");

                        // Until the board's reply for this camera arrives, the form keeps what it
                        // shows.
                        if(newBearing2 != null && newRange2 != null && newAngle2 != null && newAlpha2 != null && newColor2 != null) {
                            // Same restore as for camera 1. The slider listeners now write to
                            // camera 2, because selectedCam is already 2.
                            rangeSeekBar.setProgress(Integer.parseInt(newRange2));
                            rangeValue.setText(newRange2);
                            bearingSeekBar.setProgress(Integer.parseInt(newBearing2));
                            bearingValue.setText(newBearing2);
                            angleSeekBar.setProgress(Integer.parseInt(newAngle2));
                            angleValue.setText(newAngle2);
                            alphaSeekBar.setProgress((int)(Double.parseDouble(newAlpha2) * 10.0));
                            alphaValue.setText(newAlpha2);

                            switch(newColor2) {
                                case "green":
                                    greenBtn.setChecked(true);
                                    break;
                                case "cyan":
                                    cyanBtn.setChecked(true);
                                    break;
                                case "yellow":
                                    yellowBtn.setChecked(true);
                                    break;
                                case "blue":
                                    blueBtn.setChecked(true);
                                    break;
                            }
                        }

                        if(!isCam2Placed) {
                            commitCamera1Btn.setEnabled(false);
                            fovContainer.setVisibility(View.GONE);
                        } else {
                            commitCamera1Btn.setEnabled(true);
                            fovContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        // fromUser is not checked, so programmatic setProgress calls from board replies and camera
        // switches store and redraw just as a drag does.
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String cameraID;
                GeoPoint point;
                int color;
                if(selectedCam == 1) {
                    cameraID = cameraID1;
                    newRange1 = String.valueOf(progress);
                    // commit() writes synchronously, and it must come before createCamera, which
                    // reads the range from preferences rather than from newRange1.
                    sharedPreferences.edit().putString("cp_fov_range1", newRange1).commit();
                    point = point1;
                    color = color1;
                } else {
                    cameraID = cameraID2;
                    newRange2 = String.valueOf(progress);
                    sharedPreferences.edit().putString("cp_fov_range2", newRange2).commit();
                    point = point2;
                    color = color2;
                }
                // The marker is removed and rebuilt so createCamera takes its creation path and
                // draws a new cone. With no marker, only the label changes.
                MapItem mapItem = mapView.getRootGroup().deepFindUID(cameraID);
                rangeValue.setText(String.valueOf(progress));
                if(mapItem != null) {
                    mapItem.removeFromGroup();
                    createCamera(mapView, sharedPreferences, point, color);
                } else {
                    Log.d(TAG, "point is null");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same flow as the range slider, for the FOV angle.
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String cameraID;
                GeoPoint point;
                int color;
                if(selectedCam == 1) {
                    cameraID = cameraID1;
                    newAngle1 = String.valueOf(progress);
                    sharedPreferences.edit().putString("cp_fov_angle1", newAngle1).commit();
                    point = point1;
                    color = color1;
                } else {
                    cameraID = cameraID2;
                    newAngle2 = String.valueOf(progress);
                    sharedPreferences.edit().putString("cp_fov_angle2", newAngle2).commit();
                    point = point2;
                    color = color2;
                }
                MapItem mapItem = mapView.getRootGroup().deepFindUID(cameraID);
                angleValue.setText(String.valueOf(progress));
                if(mapItem != null) {
                    mapItem.removeFromGroup();
                    createCamera(mapView, sharedPreferences, point, color);
                } else {
                    Log.d(TAG, "point is null");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same flow as the range slider, for the bearing. Board replies above 359 are turned into
        // 0 before they reach here.
        bearingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String cameraID;
                GeoPoint point;
                int color;
                if(selectedCam == 1) {
                    cameraID = cameraID1;
                    newBearing1 = String.valueOf(progress);
                    sharedPreferences.edit().putString("cp_fov_bearing1", newBearing1).commit();
                    point = point1;
                    color = color1;
                } else {
                    cameraID = cameraID2;
                    newBearing2 = String.valueOf(progress);
                    sharedPreferences.edit().putString("cp_fov_bearing2", newBearing2).commit();
                    point = point2;
                    color = color2;
                }
                MapItem mapItem = mapView.getRootGroup().deepFindUID(cameraID);
                bearingValue.setText(String.valueOf(progress));
                if(mapItem != null) {
                    mapItem.removeFromGroup();
                    createCamera(mapView, sharedPreferences, point, color);
                } else {
                    Log.d(TAG, "point is null");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Slider progress counts tenths of alpha, so progress 3 is stored as "0.3" and read back
        // by createCamera with parseDouble.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String cameraID;
                GeoPoint point;
                int color;
                if(selectedCam == 1) {
                    cameraID = cameraID1;
                    newAlpha1 = String.valueOf(progress / 10.0);
                    sharedPreferences.edit().putString("cp_fov_alpha1", newAlpha1).commit();
                    point = point1;
                    color = color1;
                } else {
                    cameraID = cameraID2;
                    newAlpha2 = String.valueOf(progress / 10.0);
                    sharedPreferences.edit().putString("cp_fov_alpha2", newAlpha2).commit();
                    point = point2;
                    color = color2;
                }
                MapItem mapItem = mapView.getRootGroup().deepFindUID(cameraID);
                alphaValue.setText(String.valueOf(progress / 10.0));
                if(mapItem != null) {
                    mapItem.removeFromGroup();
                    createCamera(mapView, sharedPreferences, point, color);
                } else {
                    Log.d(TAG, "point is null");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sets the selected camera's color twice over: as an ARGB int for drawing and as a name
        // for commits. It then rebuilds that camera's marker if one exists. An unlisted button ID
        // leaves both values unchanged.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                MapItem mapItem;
                if(selectedCam == 1) {
                    switch(i) {
                        case R.id.green:
                            color1 = Color.GREEN;
                            newColor1 = "green";
                            break;
                        case R.id.cyan:
                            color1 = Color.CYAN;
                            newColor1 = "cyan";
                            break;
                        case R.id.blue:
                            color1 = Color.BLUE;
                            newColor1 = "blue";
                            break;
                        case R.id.yellow:
                            color1 = Color.YELLOW;
                            newColor1 = "yellow";
                            break;
                    }

                    // Unlike the sliders, no preference is written here, because createCamera
                    // takes the color as an argument.
                    mapItem = mapView.getRootGroup().deepFindUID(cameraID1);
                    if(mapItem != null) {
                        mapItem.removeFromGroup();
                        createCamera(mapView, sharedPreferences, point1, color1);
                    } else {
                        Log.d(TAG, "point 1 is null");
                    }
                } else {
                    switch(i) {
                        case R.id.green:
                            color2 = Color.GREEN;
                            newColor2 = "green";
                            break;
                        case R.id.cyan:
                            color2 = Color.CYAN;
                            newColor2 = "cyan";
                            break;
                        case R.id.blue:
                            color2 = Color.BLUE;
                            newColor2 = "blue";
                            break;
                        case R.id.yellow:
                            color2 = Color.YELLOW;
                            newColor2 = "yellow";
                            break;
                    }
                    mapItem = mapView.getRootGroup().deepFindUID(cameraID2);
                    if(mapItem != null) {
                        mapItem.removeFromGroup();
                        createCamera(mapView, sharedPreferences, point2, color2);
                    } else {
                        Log.d(TAG, "point 2 is null");
                    }
                }
            }
        });

        return view;
    }

    /**
     * Places the selected camera at the tapped screen position, turned into a geographic point
     * with elevation. An existing marker is moved and refreshed; otherwise a new one is created
     * from current preferences. The fields are then filled and locked, and the camera choice
     * hidden in placeCamera comes back.
     */
    private void handleCameraEvent(MapEvent mapEvent) {

        int x = (int) mapEvent.getPointF().x;
        int y = (int) mapEvent.getPointF().y;

        int color;
        String cameraID;
        GeoPoint point;

        if(selectedCam == 1) {
            isCam1Placed = true;
            cameraID = cameraID1;
            color = color1;
            point1 = mapView.inverseWithElevation(x, y).get();
            point = point1;
        } else {
            isCam2Placed = true;
            cameraID = cameraID2;
            color = color2;
            point2 = mapView.inverseWithElevation(x, y).get();
            point = point2;
        }

        MapItem checkpointsMapItem = mapView.getRootGroup().deepFindUID(cameraID);

        // The cast expects the found item to be a Marker.
        if (checkpointsMapItem != null) {
            ((Marker)checkpointsMapItem).setPoint(point);
            checkpointsMapItem.refresh(mapView.getMapEventDispatcher(), null, this.getClass());
        } else {
            createCamera(mapView, sharedPreferences, point, color);
        }

        final String latitude = String.valueOf(point.getLatitude());
        final String longitude = String.valueOf(point.getLongitude());

        // Filling the fields fires the longitude watcher, which writes the matching MGRS value.
        setLatLonValues(latitude, longitude);

        // Text entry is locked so typed edits cannot move the fields away from the placed point.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mgrsValue.setClickable(false);
                mgrsValue.setFocusable(false);
                mgrsValue.setFocusableInTouchMode(false);
                latValue.setClickable(false);
                latValue.setFocusable(false);
                latValue.setFocusableInTouchMode(false);
                lonValue.setClickable(false);
                lonValue.setFocusable(false);
                lonValue.setFocusableInTouchMode(false);
            }
        });

        commitCamera1Btn.setEnabled(true);
        fovContainer.setVisibility(View.VISIBLE);
        placeCamera1Btn.setSelected(false);
        // Restores the camera choice that was hidden while placement was in progress.
        selectedCamGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as handleCameraEvent, except that the position comes from the device's self
     * marker instead of a tap.
     */
    private void handleCameraEventAuto() {

        Marker marker = mapView.getSelfMarker();

        int color;
        String cameraID;
        GeoPoint point;

        if(selectedCam == 1) {
            isCam1Placed = true;
            cameraID = cameraID1;
            color = color1;
            point1 = marker.getPoint();
            point = point1;
        } else {
            isCam2Placed = true;
            cameraID = cameraID2;
            color = color2;
            point2 = marker.getPoint();
            point = point2;
        }

        MapItem checkpointsMapItem = mapView.getRootGroup().deepFindUID(cameraID);

        if (checkpointsMapItem != null) {
            ((Marker)checkpointsMapItem).setPoint(point);
            checkpointsMapItem.refresh(mapView.getMapEventDispatcher(), null, this.getClass());
        } else {
            createCamera(mapView, sharedPreferences, point, color);
        }

        final String latitude = String.valueOf(point.getLatitude());
        final String longitude = String.valueOf(point.getLongitude());

        setLatLonValues(latitude, longitude);

        mapView.post(new Runnable() {
            @Override
            public void run() {
                mgrsValue.setClickable(false);
                mgrsValue.setFocusable(false);
                mgrsValue.setFocusableInTouchMode(false);
                latValue.setClickable(false);
                latValue.setFocusable(false);
                latValue.setFocusableInTouchMode(false);
                lonValue.setClickable(false);
                lonValue.setFocusable(false);
                lonValue.setFocusableInTouchMode(false);
            }
        });

        commitCamera1Btn.setEnabled(true);
        fovContainer.setVisibility(View.VISIBLE);
        placeCamera1Btn.setSelected(false);
        selectedCamGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Starts placement mode. The camera choice is hidden so the selection cannot change before the
     * tap, and a map listener waits for a click or press.
     */
    private void placeCamera() {
        Log.d(TAG, "placing camera " + selectedCam);
        selectedCamGroup.setVisibility(View.GONE);
        placeCamera1Btn.setSelected(true);
        // The current listeners are pushed and user interaction listeners cleared, so map taps
        // reach only the listener added below until popPlacementListeners restores the previous
        // set.
        mapView.getMapEventDispatcher().pushListeners();
        placementListenersPushed = true;
        mapView.getMapEventDispatcher().clearUserInteractionListeners(false);

        mapView.getMapEventDispatcher().addMapEventListener(new MapEventDispatcher.MapEventDispatchListener() {
            @Override
            public void onMapEvent(MapEvent mapEvent) {
                // Any of these six click or press types, on an item or on the map, counts as the
                // placement tap.
                if(mapEvent.getType().equals(MapEvent.ITEM_CLICK) ||
                        mapEvent.getType().equals(MapEvent.ITEM_CONFIRMED_CLICK) ||
                        mapEvent.getType().equals(MapEvent.ITEM_PRESS) ||
                        mapEvent.getType().equals(MapEvent.MAP_CLICK) ||
                        mapEvent.getType().equals(MapEvent.MAP_CONFIRMED_CLICK) ||
                        mapEvent.getType().equals(MapEvent.MAP_PRESS)) {
                    Log.d(TAG, "Map Interaction Detected");
                    handleCameraEvent(mapEvent);
                    // Listeners are restored right after placement, so later taps reach the map's
                    // usual handlers again.
                    popPlacementListeners();
                    fovContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends the selected camera's position and FOV to the board, then clears its placed state.
     * Only the selected camera is sent, and only when it is placed and its marker is found. On an
     * invalid location, a toast is shown and the method returns before listeners are popped.
     */
    private void commitCameraSAPosition() {
        MapItem camera1 = mapView.getRootGroup().deepFindUID(cameraID1);
        MapItem camera2 = mapView.getRootGroup().deepFindUID(cameraID2);
        // The marker's point is read and the marker is removed before the location check, in both
        // the manual and the typed path.
        if(isCam1Placed && selectedCam == 1 && camera1 instanceof Marker) {
            point1 = ((Marker)camera1).getPoint();
            newLon1 = String.valueOf(point1.getLongitude());
            newLat1 = String.valueOf(point1.getLatitude());
            camera1.removeFromGroup();
            // Manual placement validates the marker's own coordinates. Otherwise the text in the
            // latitude and longitude fields is validated and sent.
            if (isManual) {
                if(CheckPointUtils.isValidLatitude(newLat1) && CheckPointUtils.isValidLongitude(newLon1)) {
                    // The options run latitude, longitude, bearing, range, angle, color, alpha,
                    // which is the same order onParseStringArray reads from args indexes 0 to 6.
                    String[] options = {newLat1, newLon1, newBearing1, newRange1, newAngle1, newColor1, newAlpha1};
                    // The action name tags this commit for onCommitValuesStarted and for the
                    // reply.
                    sshUtil.sendCommitSAInfoCommand(cameraUrl, this, "cam1SA", options);
                    isCam1Placed = false;
                    commitCamera1Btn.setEnabled(false);
                    fovContainer.setVisibility(View.GONE);
                    // Centers on the committed point with the screen's fixed zoom value.
                    panZoomCommit(newLat1, newLon1, GSD_ZOOM_LEVEL);
                } else {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                        }
                    });
                    isManual = false;
                    return;
                }
            } else {
                String lat1 = latValue.getText().toString();
                String lon1 = lonValue.getText().toString();
                if(CheckPointUtils.isValidLatitude(lat1) && CheckPointUtils.isValidLongitude(lon1)) {
                    String[] options = {lat1, lon1, newBearing1, newRange1, newAngle1, newColor1, newAlpha1};
                    sshUtil.sendCommitSAInfoCommand(cameraUrl, this, "cam1SA", options);
                    isCam1Placed = false;
                    commitCamera1Btn.setEnabled(false);
                    fovContainer.setVisibility(View.GONE);
                    panZoomCommit(lat1, lon1, GSD_ZOOM_LEVEL);
                } else {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                        }
                    });
                    isManual = false;
                    return;
                }
            }
        }
        // Same flow for camera 2, run only when camera 2 is selected, so at most one branch runs
        // per call.
        if(isCam2Placed && selectedCam == 2 && camera2 instanceof Marker) {
            point2 = ((Marker)camera2).getPoint();
            newLon2 = String.valueOf(point2.getLongitude());
            newLat2 = String.valueOf(point2.getLatitude());
            camera2.removeFromGroup();
            if (isManual) {
                if(CheckPointUtils.isValidLatitude(newLat2) && CheckPointUtils.isValidLongitude(newLon2)) {
                    String[] options = {newLat2, newLon2, newBearing2, newRange2, newAngle2, newColor2, newAlpha2};
                    sshUtil.sendCommitSAInfoCommand(cameraUrl, this, "cam2SA", options);
                    isCam2Placed = false;
                    commitCamera1Btn.setEnabled(false);
                    fovContainer.setVisibility(View.GONE);
                    panZoomCommit(newLat2, newLon2, GSD_ZOOM_LEVEL);
                } else {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                        }
                    });
                    isManual = false;
                    return;
                }
            } else {
                String lat2 = latValue.getText().toString();
                String lon2 = lonValue.getText().toString();
                if(CheckPointUtils.isValidLatitude(lat2) && CheckPointUtils.isValidLongitude(lon2)) {
                    String[] options = {lat2, lon2, newBearing2, newRange2, newAngle2, newColor2, newAlpha2};
                    sshUtil.sendCommitSAInfoCommand(cameraUrl, this, "cam2SA", options);
                    isCam2Placed = false;
                    commitCamera1Btn.setEnabled(false);
                    fovContainer.setVisibility(View.GONE);
                    panZoomCommit(lat2, lon2, GSD_ZOOM_LEVEL);
                } else {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                        }
                    });
                    isManual = false;
                    return;
                }
            }
        }
        // Reached after a valid commit or when nothing was sent. Both cases reset manual mode and
        // restore the listeners.
        isManual = false;
        popPlacementListeners();
    }

    /**
     * Restores the map listeners that placeCamera pushed, once, so listeners this screen never
     * pushed stay in place.
     */
    private void popPlacementListeners() {
        if(placementListenersPushed) {
            placementListenersPushed = false;
            mapView.getMapEventDispatcher().popListeners();
        }
    }

    /**
     * Single zoom value passed to zoomTo by every pan in this screen.
     */
    private static final Double GSD_ZOOM_LEVEL = 0.1;

    /**
     * Pans and zooms on the UI thread. The strings are parsed there, so callers pass only
     * coordinates that passed the validity checks.
     */
    private void panZoomCommit(final String lat, final String lon, final Double gsd) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                CameraController.Programmatic.panTo(mapView.getRenderer3(), new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon)), true);
                CameraController.Programmatic.zoomTo(mapView.getRenderer3(), gsd, true);
            }
        });
    }

    /**
     * Pans and zooms to the given coordinates after checking they are non-empty and valid. Either
     * failure shows the same toast and leaves the map where it is.
     */
    private void panZoomUpdate(final Double gsd, final String latitude, final String longitude) {
        if(!latitude.isEmpty() && !longitude.isEmpty()) {
            if(CheckPointUtils.isValidLatitude(latitude) && CheckPointUtils.isValidLongitude(longitude)) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops every character except digits, '.' and '-', so "Latitude: 12.5"
                        // becomes "12.5" before parsing.
                        String parsedLatitude = latitude.replaceAll("[^-\\d.]+","");
                        String parsedLongitude = longitude.replaceAll("[^-\\d.]+","");
                        CameraController.Programmatic.panTo(mapView.getRenderer3(), new GeoPoint(Double.parseDouble(parsedLatitude), Double.parseDouble(parsedLongitude)), true);
                        CameraController.Programmatic.zoomTo(mapView.getRenderer3(), gsd, true);
                    }
                });
            } else {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mapView.getContext(), "Please enter a valid location", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Leaves this screen for a fresh ParentFragment that gets the same dependencies. Placement
     * listeners are restored and both camera markers removed first, so nothing from this screen
     * stays on the map or intercepts taps once it is replaced.
     */
    private void back() {
        ParentFragment parentFragment = new ParentFragment();
        parentFragment.initialize(pluginContext, mapView, pluginInflater, resources, sharedPreferences);
        popPlacementListeners();
        MapItem camera1 = mapView.getRootGroup().deepFindUID(cameraID1);
        MapItem camera2 = mapView.getRootGroup().deepFindUID(cameraID2);
        if(camera1 != null) {
            camera1.removeFromGroup();
        }
        if(camera2 != null) {
            camera2.removeFromGroup();
        }
        // Replaces the contents of the setup container with the parent screen.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.cameraSetupFragmentContainer, parentFragment);
        fragmentTransaction.commit();
    }

    /**
     * Posts the update so it runs on the UI thread. The longitude change then fires the longitude
     * watcher.
     */
    private void setLatLonValues(final String latitude, final String longitude) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                latValue.setText(latitude);
                lonValue.setText(longitude);
            }
        });
    }

    /**
     * The fields first get the last GPS strings, and then handleCameraEventAuto posts the self
     * marker's coordinates. Posted runnables run in order, so the marker's values end up in the
     * fields. isManual is cleared so that commit reads those fields. The pan uses the own-position
     * labels, whose "Latitude: " prefix panZoomUpdate strips after its validity check.
     */
    private void placeCameraAtSelfPosition() {
        setLatLonValues(selfLat, selfLon);
        isManual = false;
        handleCameraEventAuto();
        panZoomUpdate(GSD_ZOOM_LEVEL, latTV.getText().toString(), lonTV.getText().toString());
        commitCamera1Btn.setEnabled(true);
        fovContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Both placement buttons lead to the same commit path. Manual placement sets isManual, so
     * commit checks the marker's point rather than the fields.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.manually_place_cam_btn:
                isManual = true;
                placeCamera();
                break;
            case R.id.commitCamera1:
                commitCameraSAPosition();
                break;
            case R.id.auto_place_cam_btn:
                placeCameraAtSelfPosition();
                break;
            case R.id.pan_btn:
                panZoomUpdate(GSD_ZOOM_LEVEL, latValue.getText().toString(), lonValue.getText().toString());
                break;
        }
    }

    @Override
    public void onCheckConnectionStarted() {

    }

    @Override
    public void onCheckConnectionFinished(String response) {

    }

    @Override
    public void onCommitValuesStarted(final String commitAction) {
        // Hides the form and shows progress. Either camera's branch of onParseStringArray shows
        // the form again.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                cameraSetupScrollView.setVisibility(View.GONE);
                cameraSetupPB.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onScriptFail(String option, String errorMessage) {

    }

    /**
     * A connection failure tells the user and returns to the parent screen, and back removes both
     * camera markers.
     */
    @Override
    public void onConnectionIssue() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapView.getContext(), "Could Not Connect to Board.", Toast.LENGTH_SHORT).show();
            }
        });
        back();
    }

    /**
     * Handles board replies, where args holds latitude, longitude, bearing, range, angle, color
     * and alpha at indexes 0 to 6. Each camera's values go to its fields and preferences, but only
     * camera 1's reply also drives the visible form. Numbers are parsed without checks, so a
     * non-numeric bearing throws NumberFormatException.
     */
    @Override
    public void onParseStringArray(String actionTaken, final String[] args) {
        if(actionTaken.equals("cam1SA")) {
            // Clamped here too, so the fields and preferences below get the same bearing.
            if(Integer.parseInt(args[2]) > 359) {
                // A bearing such as "360" becomes "0".
                args[2] = "0";
            }
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    if(Integer.parseInt(args[2]) > 359) {
                        args[2] = "0";
                    }
                    // These setProgress calls fire the slider listeners, which write to whichever
                    // camera is selected at that moment.
                    bearingSeekBar.setProgress(Integer.parseInt(args[2]));
                    bearingValue.setText(args[2]);

                    rangeSeekBar.setProgress(Integer.parseInt(args[3]));
                    rangeValue.setText(args[3]);

                    angleSeekBar.setProgress(Integer.parseInt(args[4]));
                    angleValue.setText(args[4]);

                    alphaSeekBar.setProgress((int)(Double.parseDouble(args[6]) * 10.0));
                    alphaValue.setText(args[6]);

                    // Sets color1 and checks the matching button, which also fires the color
                    // listener. An unknown name changes neither.
                    switch(args[5]) {
                        case "green":
                            color1 = Color.GREEN;
                            greenBtn.setChecked(true);
                            break;

                        case "cyan":
                            color1 = Color.CYAN;
                            cyanBtn.setChecked(true);
                            break;

                        case "yellow":
                            color1 = Color.YELLOW;
                            yellowBtn.setChecked(true);
                            break;

                        case "blue":
                            color1 = Color.BLUE;
                            blueBtn.setChecked(true);
                            break;
                    }

                    // Shows the form again after onCommitValuesStarted hid it.
                    cameraSetupScrollView.setVisibility(View.VISIBLE);
                    cameraSetupPB.setVisibility(View.GONE);
                }
            });

            // These fields are set on the calling thread, before the posted UI update runs.
            newBearing1 = args[2];
            newRange1 = args[3];
            newAngle1 = args[4];
            newColor1 = args[5];
            newAlpha1 = args[6];

            // Stores the reply, including the board's position and color name, under camera 1's
            // keys, where createCamera reads the FOV values.
            sharedPreferences.edit().putString("cp_board_latitude1", args[0])
                    .putString("cp_board_longitude1", args[1])
                    .putString("cp_fov_bearing1", args[2])
                    .putString("cp_fov_range1", args[3])
                    .putString("cp_fov_angle1", args[4])
                    .putString("cp_fov_color1", args[5])
                    .putString("cp_fov_alpha1", args[6])
                    .commit();
        }

        if(actionTaken.equals("cam2SA")) {
            if(Integer.parseInt(args[2]) > 359) {
                args[2] = "0";
            }

            // This reply comes after camera 1's, so it shows the form too, even if camera 1's
            // failed.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    cameraSetupScrollView.setVisibility(View.VISIBLE);
                    cameraSetupPB.setVisibility(View.GONE);
                }
            });

            // Camera 2's values are only stored here. They reach the sliders when the user selects
            // camera 2.
            newBearing2 = args[2];
            newRange2 = args[3];
            newAngle2 = args[4];
            newColor2 = args[5];
            newAlpha2 = args[6];

            // Maps the color name to ARGB for createCamera. An unknown name keeps the previous
            // color2.
            switch(args[5]) {
                case "green":
                    color2 = Color.GREEN;
                    break;

                case "cyan":
                    color2 = Color.CYAN;
                    break;

                case "yellow":
                    color2 = Color.YELLOW;
                    break;

                case "blue":
                    color2 = Color.BLUE;
                    break;
            }

            sharedPreferences.edit().putString("cp_board_latitude2", args[0])
                    .putString("cp_board_longitude2", args[1])
                    .putString("cp_fov_bearing2", args[2])
                    .putString("cp_fov_range2", args[3])
                    .putString("cp_fov_angle2", args[4])
                    .putString("cp_fov_color2", args[5])
                    .putString("cp_fov_alpha2", args[6])
                    .commit();
        }
    }

    @Override
    public void onCheckCurrentCheckPointConfsStarted() {

    }

    @Override
    public void onCheckCurrentCheckPointConfsFinished() {

    }

    /**
     * Stores the latest position and updates the own-position labels on the UI thread. When both
     * strings equal "0.00000000", a red NO GPS warning is shown and the labels are left as they
     * were.
     */
    @Override
    public void onLocationUpdated(String lat, String lon) {
        selfLat = lat;
        selfLon = lon;
        if(lat.equals("0.00000000") && selfLon.equals("0.00000000")) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    hasGPStv.setTextColor(Color.parseColor("#FF0000"));
                    hasGPStv.setText("NO GPS");
                }
            });
        } else {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    hasGPStv.setText("");
                    latTV.setText("Latitude: " + selfLat);
                    lonTV.setText("Longitude: " + selfLon);
                    // The MGRS label is recomputed from the same strings on every update.
                    String mgrs = CheckPointUtils.getMGRS(selfLat, selfLon);
                    mgrsTV.setText("MGRS: " + mgrs);
                }
            });
        }
    }
}
