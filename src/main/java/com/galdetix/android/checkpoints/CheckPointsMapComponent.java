/*
 * Sets up the plugin when it is loaded into the map and tears down its singletons when it is
 * unloaded. onCreate applies the plugin theme, then registers the drop-down receiver for the show
 * and close actions. It next writes a default for each missing preference and prepares the
 * plugin's directories and default files. After installing the crash handler, it initializes the
 * file transfer resolver and the sensor, network, location and alert managers with the shared map
 * view, resources and preferences. Finally it opens a TCP input on the configured SA port and adds
 * the preference screen to the tools settings. onDestroyImpl calls onDestroy on those same five
 * singletons after the superclass teardown.
 */
package com.galdetix.android.checkpoints;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.galdetix.android.checkpoints.managers.AlertManager;
import com.galdetix.android.checkpoints.managers.NetworkManager;
import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.objects.CheckPointsFileTransferResolver;
import com.galdetix.android.checkpoints.objects.LocationManager;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.ui.CheckPointsPreferenceFragment;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.checkpoints.utils.CrashReporterExceptionHandler;
import com.galdetix.android.checkpoints.utils.ssh.SSHUtil;
import com.galdetix.android.dropdown.DropDownMapComponent;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapGroup;
import com.galdetix.android.maps.MapView;
import com.galdetix.app.preferences.ToolsPreferenceFragment;
import com.galdetix.coremap.log.Log;

import java.util.UUID;

public class CheckPointsMapComponent extends DropDownMapComponent {

    public static final String TAG = "CheckPointsMapComponent";
    public Context pluginContext;
    public MapView mapView;
    private CheckPointsDropDownReceiver ddr;
    private SharedPreferences sharedPreferences;
    private CheckPointsPreferenceFragment preferenceFragment;

    @Override
    public void onCreate(final Context context, final Intent intent,
            final MapView view) {
        // The theme is set on the plugin context before the superclass and the receiver are built
        // from that context.
        context.setTheme(R.style.ATAKPluginTheme);
        super.onCreate(context, intent, view);
        pluginContext = context;
        mapView = view;

        Log.d(TAG, "Build Config ATAK Version: 5.2.0.RC (345cb03f)");

        // This is the same default store that CheckPointsDropDownReceiver and the managers are
        // given.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mapView.getContext());

        ddr = new CheckPointsDropDownReceiver(view, context);

        CheckPointsFileTransferResolver myFileTransferResolver = CheckPointsFileTransferResolver.getInstance();
        myFileTransferResolver.init(view);



        Log.d(TAG, "registering the plugin filter");
        AtakBroadcast.DocumentedIntentFilter ddFilter = new AtakBroadcast.DocumentedIntentFilter();
        ddFilter.addAction(CheckPointsDropDownReceiver.SHOW_PLUGIN);
        ddFilter.addAction(CheckPointsDropDownReceiver.CLOSE_PLUGIN);
        // Only SHOW_PLUGIN and CLOSE_PLUGIN reach the receiver through this filter.
        registerDropDownReceiver(ddr, ddFilter);

        // Each key is read with a null default, so a default below is written only for a key that
        // has never been stored, and a value the user already set is left alone.
        String snapShotFormat = sharedPreferences.getString("cp_snap_shot_format", null);
        String compressionAmount = sharedPreferences.getString("cp_snap_shot_compression_amount", null);
        String TCPMotionPort = sharedPreferences.getString("checkpoint_tcp_motion_port", null);
        String UDPMotionGroup = sharedPreferences.getString("checkpoint_udp_motion_group", null);
        String UDPMotionPort = sharedPreferences.getString("checkpoint_udp_motion_port", null);
        String TCPSAPort = sharedPreferences.getString("checkpoint_tcp_sa_port", null);
        String playbackSpeed = sharedPreferences.getString("checkpoint_playback_speed", null);

        // set defaults if not there yet
        if (snapShotFormat == null){
            // commit() stores each default synchronously, so later reads in this method and in the
            // managers see it.
            sharedPreferences.edit().putString("cp_snap_shot_format","jpg").commit();
        }

        if (compressionAmount == null){
            sharedPreferences.edit().putString("cp_snap_shot_compression_amount","25").commit();
        }

        if (TCPMotionPort == null){
            sharedPreferences.edit().putString("checkpoint_tcp_motion_port","1772").commit();
        }

        if (UDPMotionGroup == null){
            sharedPreferences.edit().putString("checkpoint_udp_motion_group","224.3.4.5").commit();
        }

        if (UDPMotionPort == null){
            sharedPreferences.edit().putString("checkpoint_udp_motion_port","23434").commit();
        }

        if (TCPSAPort == null){
            sharedPreferences.edit().putString("checkpoint_tcp_sa_port","8088").commit();
            // The SA port is also kept in the local variable because it is needed again to build
            // the SA connect string; the other defaults are only stored.
            TCPSAPort = "8088";
        }

        if (playbackSpeed == null){
            sharedPreferences.edit().putString("checkpoint_playback_speed","1.0").commit();
        }

        String autoRecordPrefCamera1 = sharedPreferences.getString("checkpoint_auto_record_camera_1", null);
        String autoSnapShotPrefCamera1 = sharedPreferences.getString("checkpoint_auto_snapshot_camera_1", null);
        String audioAlertPrefCamera1 = sharedPreferences.getString("checkpoint_audio_alert_camera_1", null);
        String audioAlertFileCamera1 = sharedPreferences.getString("checkpoint_audio_alert_file_camera_1", null);
        String vibrationCamera1 = sharedPreferences.getString("checkpoint_auto_vibrate_camera_1", null);


        // Camera 1 alerts start out fully off. Its alert sound defaults to klaxon.mp3, which is
        // the name AudioFilesAdapter compares against to highlight the current choice.
        if (autoRecordPrefCamera1 == null){
            sharedPreferences.edit().putString("checkpoint_auto_record_camera_1","off").commit();
        }

        if (autoSnapShotPrefCamera1 == null){
            sharedPreferences.edit().putString("checkpoint_auto_snapshot_camera_1","off").commit();
        }

        if (audioAlertPrefCamera1 == null){
            sharedPreferences.edit().putString("checkpoint_audio_alert_camera_1","off").commit();
        }

        if (audioAlertFileCamera1 == null){
            sharedPreferences.edit().putString("checkpoint_audio_alert_file_camera_1","klaxon.mp3").commit();
        }

        if (vibrationCamera1 == null){
            sharedPreferences.edit().putString("checkpoint_auto_vibrate_camera_1","off").commit();
        }


        String selectedCamera = sharedPreferences.getString("checkpoint_selected_camera_number", null);
        if (selectedCamera == null){
            sharedPreferences.edit().putString("checkpoint_selected_camera_number","1").commit();
        }

        String cameraID1 = sharedPreferences.getString("checkpoint_camera_id_1", null);
        if (cameraID1 == null){
            // A random UUID is stored the first time, so each camera keeps the same ID across
            // restarts until the preferences are cleared.
            sharedPreferences.edit().putString("checkpoint_camera_id_1", UUID.randomUUID().toString()).commit();
        }


        String cameraID2 = sharedPreferences.getString("checkpoint_camera_id_2", null);
        if (cameraID2 == null){
            sharedPreferences.edit().putString("checkpoint_camera_id_2", UUID.randomUUID().toString()).commit();
        }


        Vibrator vibrator = (Vibrator) mapView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration flag is rewritten on every start, so it always reflects the current device
        // rather than an earlier value.
        if(vibrator.hasVibrator()) {
            sharedPreferences.edit().putBoolean("cp_vibration_supported", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("cp_vibration_supported", false).commit();
        }




        // The directories are ensured before default files are written from the plugin resources.
        CheckPointUtils.ensureDirectoryStructure();
        CheckPointUtils.ensureDefaultFiles(pluginContext.getResources());

        setupCrashReporting();

        // This runs after the defaults above are committed, so it receives preferences that
        // already hold them.
        SSHUtil.sendSetTimeConfigCommand(sharedPreferences);

        MapGroup rootMapGroup = mapView.getRootGroup();
        MapGroup myMapGroup = rootMapGroup.findMapGroup("CheckPoints");
        // The CheckPoints group is added only when the root lookup finds none, so reloading the
        // plugin does not add a second one.
        if(myMapGroup == null) {
            mapView.getRootGroup().addGroup("CheckPoints");
        }

        SensorMetaDataManager.getInstance().init(mapView, pluginContext.getResources(),pluginContext, sharedPreferences);
        // getAllStoredSensors is called only after init has given the manager its map view,
        // resources and preferences.
        SensorMetaDataManager.getInstance().getAllStoredSensors();

        NetworkManager networkManager = NetworkManager.getInstance();
        // Unlike the other managers, NetworkManager receives the map view's resources rather than
        // the plugin's resources.
        networkManager.init(mapView,mapView.getResources(),pluginContext,sharedPreferences);

        LocationManager.getInstance().init(pluginContext.getResources(), pluginContext,mapView);
        // The Vibrator fetched above for the support check is handed on to the alert manager.
        AlertManager.getInstance().init(mapView,pluginContext.getResources(), pluginContext,sharedPreferences, vibrator);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // setThreadPolicy applies only to the thread running onCreate, and permitAll turns off
        // StrictMode's thread checks, such as those for disk and network access.
        StrictMode.setThreadPolicy(policy);

        // SA Transreceiver
        String ip = "0.0.0.0";
        String port = TCPSAPort;
        String proto = "tcp";
        String connectString = ip+":"+port+":"+proto;
        CheckPointUtils.addInputMethod(context, connectString, "CPTCPSA");

        preferenceFragment = new CheckPointsPreferenceFragment(context);
        preferenceFragment.initialize(mapView,sharedPreferences);
        // The preference screen is registered under "CheckPointsPreferences", the same key the
        // drop-down receiver uses as its association key.
        ToolsPreferenceFragment.register(
                new ToolsPreferenceFragment.ToolPreference("CheckPoints Preferences",
                        "Modify The App Settings For CheckPoints", "CheckPointsPreferences",
                        context.getResources().getDrawable(R.drawable.checkpoints_white_alpha_40_40),
                        preferenceFragment) {
                });

    }

    @Override
    protected void onDestroyImpl(Context context, MapView view) {
        // The superclass is torn down first, then each singleton that onCreate initialized.
        super.onDestroyImpl(context, view);

        AlertManager.getInstance().onDestroy();
        LocationManager.getInstance().onDestroy();
        NetworkManager.getInstance().onDestroy();
        SensorMetaDataManager.getInstance().onDestroy();
        CheckPointsFileTransferResolver.getInstance().onDestroy(view);

    }


    private void setupCrashReporting(){
        // Checking the type keeps an existing CrashReporterExceptionHandler across repeated
        // onCreate calls, while any other default handler is replaced.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporterExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporterExceptionHandler());
        }
    }


}
