/*
 * Builds the plugin's preference screen in code and keeps the on-screen summaries in step with
 * SharedPreferences. The host calls initialize with the map view and preferences before onCreate.
 * If that step was skipped because the system recreated the fragment, onCreate fetches both from
 * MapView itself. onCreate builds each list preference under a fixed key, seeds its summary from
 * the stored value, and registers prefChangeListener, which rewrites the matching summary whenever
 * one of those keys changes. The compression entry has no list: its click opens a dialog, and a
 * callback refreshes its summary. The remaining entries open guides, an about dialog, or the board
 * configuration dialog.
 */
package com.galdetix.android.checkpoints.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.galdetix.android.checkpoints.objects.IOnPreferenceChangedCallback;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointDialogUtils;
import com.galdetix.android.gui.PanListPreference;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.preference.PluginPreferenceFragment;

/**
 * This fragment controls the Tool Preferences contained within the plugin
 */
public class CheckPointsPreferenceFragment extends PluginPreferenceFragment {
    public static final String ASSOCIATION_STRING = "CheckPointsPreferences";
    private static final String TAG = "CheckPointPreferenceFragment";
    /**
     * Static so that the no-argument constructor, used when the system recreates the fragment,
     * still gets a plugin context. It holds whatever the last context-taking constructor stored,
     * and stays null if that constructor has not run in this process.
     */
    private static Context staticPluginContext;
    /**
     * Set by initialize or, failing that, by the lookup in onCreate; every summary and click
     * handler reads it.
     */
    private SharedPreferences sharedPreferences;
    private Preference userGuidePreference;
    private Preference setupGuidePreference;
    private Preference boardConfiguration;
    private Preference snapShotCompressionPreference;
    private Preference aboutPreference;
    /**
     * Each list preference is kept in a field so that prefChangeListener can rewrite its summary
     * after onCreate has built it.
     */
    private PanListPreference audioAlertPreference1;
    private PanListPreference vibrationPreference1;
    private PanListPreference autoRecordPreference1;
    private PanListPreference autoSnapPreference1;
    private PanListPreference snapShotFormatPreference;
    private MapView mapView;

    /**
     * Read once from cp_vibration_supported in onCreate. The listener uses this cached value, so a
     * later change to that key is not seen until the screen is rebuilt.
     */
    private boolean vibeSupported = false;
    /**
     * Builds on staticPluginContext, so it relies on the context-taking constructor having run
     * earlier in the process.
     */
    public CheckPointsPreferenceFragment() {
        super(staticPluginContext, R.xml.preferences);
    }

    public CheckPointsPreferenceFragment(final Context pluginContext) {
        super(pluginContext, R.xml.preferences);
        // Recorded statically so later no-argument instances, and the preferences built in
        // onCreate, use the same context.
        staticPluginContext = pluginContext;
    }

    /**
     * Called before onCreate by the map component. onCreate reads sharedPreferences and registers a
     * listener on it, and the click handlers pass mapView to the dialogs.
     */
    public void initialize(MapView mapView, SharedPreferences sharedPreferences) {
        this.mapView = mapView;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the system recreates this fragment, initialize has not run, so the host's map view
        // and its preferences are looked up again.
        if (sharedPreferences == null) {
            initialize(MapView.getMapView(), PreferenceManager.getDefaultSharedPreferences(MapView.getMapView().getContext()));
        }


        // While this fragment lives, each change to a key handled by prefChangeListener rewrites
        // the matching summary.
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangeListener);

        // Create the toplevel menu
        final PreferenceScreen rootScreen =
                getPreferenceManager().createPreferenceScreen(staticPluginContext);
        // The whole screen is built in code, and entries appear in the order they are added to
        // this root below.
        setPreferenceScreen(rootScreen);

        PreferenceCategory alertsPrefCategory = new PreferenceCategory(staticPluginContext);

        alertsPrefCategory = new PreferenceCategory(pluginContext);
        alertsPrefCategory.setTitle("Motion Alert Settings");
        rootScreen.addPreference(alertsPrefCategory);


        // When the key is unset, getString returns null, and string concatenation renders it as
        // the word null in the summary until a value is chosen.
        String autoRecordVideoValue1 = sharedPreferences.getString("checkpoint_auto_record_camera_1", null);

        autoRecordPreference1 = new PanListPreference(staticPluginContext);
        autoRecordPreference1.setTitle("Auto Record Video");
        autoRecordPreference1.setSummary("Record Video When Motion Is Detected?\n\nAuto Record: "+ autoRecordVideoValue1);
        autoRecordPreference1.setKey("checkpoint_auto_record_camera_1");
        autoRecordPreference1.setEntries(new String[]{"Off", "On"});
        // The entry values are what get stored under the key, so choosing On stores on and the
        // summary reads Auto Record: on.
        autoRecordPreference1.setEntryValues(new String[]{"off", "on"});
        autoRecordPreference1.setDefaultValue("off");

        rootScreen.addPreference(autoRecordPreference1);

        String autoSnapShotValue1 = sharedPreferences.getString("checkpoint_auto_snapshot_camera_1", null);

        autoSnapPreference1 = new PanListPreference(staticPluginContext);
        autoSnapPreference1.setTitle("Auto Snap Shot");
        autoSnapPreference1.setSummary("Take Snap Shot When Motion Is Detected?\n\nAuto Snap Shot: "+ autoSnapShotValue1);
        autoSnapPreference1.setKey("checkpoint_auto_snapshot_camera_1");
        autoSnapPreference1.setEntries(new String[]{"Off", "On"});
        autoSnapPreference1.setEntryValues(new String[]{"off", "on"});
        autoSnapPreference1.setDefaultValue("off");

        rootScreen.addPreference(autoSnapPreference1);


        String  audioAlert1Key = "checkpoint_audio_alert_camera_1";
        String audioAlertToggleValue = sharedPreferences.getString(audioAlert1Key,null);

        audioAlertPreference1 = new PanListPreference(staticPluginContext);
        audioAlertPreference1.setTitle("Audio Alert");
        audioAlertPreference1.setSummary("Play Audio Alert When Motion Detected?\n\nAudio Alert: "+ audioAlertToggleValue);
        audioAlertPreference1.setKey(audioAlert1Key);
        audioAlertPreference1.setEntries(new String[]{"Off", "On"});
        audioAlertPreference1.setEntryValues(new String[]{"off", "on"});
        audioAlertPreference1.setDefaultValue("off");

        rootScreen.addPreference(audioAlertPreference1);

        String  vibrationAlertKey1 = "checkpoint_auto_vibrate_camera_1";
        String vibrationToggleValue = sharedPreferences.getString(vibrationAlertKey1,null);

        // Only the summary wording depends on this flag; the vibration list is added and
        // selectable either way.
        vibeSupported = sharedPreferences.getBoolean("cp_vibration_supported", false);

        vibrationPreference1 = new PanListPreference(staticPluginContext);
        vibrationPreference1.setTitle("Vibration Alert");

        if (vibeSupported) {
            vibrationPreference1.setSummary("Vibrate When Motion Detected?\n\nVibration Alert: " + vibrationToggleValue);
        } else {
            vibrationPreference1.setSummary("Vibrate When Motion Detected?\n\nVibration Not Supported On This Device");
        }

        vibrationPreference1.setKey(vibrationAlertKey1);
        vibrationPreference1.setEntries(new String[]{"Off", "On"});
        vibrationPreference1.setEntryValues(new String[]{"off", "on"});
        vibrationPreference1.setDefaultValue("off");

        rootScreen.addPreference(vibrationPreference1);

        // Other Settings category
        alertsPrefCategory = new PreferenceCategory(pluginContext);
        alertsPrefCategory.setTitle("Other Settings");
        rootScreen.addPreference(alertsPrefCategory);


        String  snapShotFileFormatKey = "cp_snap_shot_format";
        // Stored values are the lowercase extensions, so choosing PNG stores png and the summary
        // reads Format: png.
        String  snapShotFileFormatValue = sharedPreferences.getString(snapShotFileFormatKey,null);
        snapShotFormatPreference = new PanListPreference(staticPluginContext);
        snapShotFormatPreference.setTitle("Snap Shot File Type");
        snapShotFormatPreference.setKey(snapShotFileFormatKey);
        snapShotFormatPreference.setSummary("Set The Format For Snap Shot Images.\n\nFormat: "+ snapShotFileFormatValue);
        snapShotFormatPreference.setEntries(new String[]{"JPG", "PNG"});
        snapShotFormatPreference.setEntryValues(new String[]{"jpg", "png"});
        snapShotFormatPreference.setDefaultValue("jpg");

        rootScreen.addPreference(snapShotFormatPreference);


        String compressionAmountKey = "cp_snap_shot_compression_amount";
        String compressionAmount = sharedPreferences.getString(compressionAmountKey,null);

        // A plain Preference rather than a list, since the amount is chosen in a dialog. Its key
        // has no case in prefChangeListener, so the callback below is what refreshes its summary.
        snapShotCompressionPreference = new Preference(staticPluginContext);
        snapShotCompressionPreference.setTitle("Snap Shot JPG Compression Amount");
        snapShotCompressionPreference.setKey(compressionAmountKey);
        snapShotCompressionPreference.setSummary("Set The Compression Amount For Snap Shot JPG Images.\n\nAmount: "+ compressionAmount);

        snapShotCompressionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                IOnPreferenceChangedCallback preferenceChangedCallback = new IOnPreferenceChangedCallback() {
                    @Override
                    public void onPreferenceChanged() {
                        // Rereads the stored amount once the dialog reports a change; a null value
                        // leaves the previous summary in place.
                        String compressionAmount = sharedPreferences.getString("cp_snap_shot_compression_amount",null);
                        if (compressionAmount != null) {
                            snapShotCompressionPreference.setSummary("Set The Compression Amount For Snap Shot JPG Images.\n\nAmount: " + compressionAmount);
                        }
                    }
                };
                // The dialog gets sharedPreferences and the callback, and the summary changes only
                // when that callback runs.
                CheckPointDialogUtils.showCompressionAmountDialog(pluginContext,getActivity(),mapView,getResources(),sharedPreferences,preferenceChangedCallback);
                return true;
            }
        });


        rootScreen.addPreference(snapShotCompressionPreference);

        // User Guide
        userGuidePreference = new Preference(staticPluginContext);

        userGuidePreference.setTitle("User Guide");
        userGuidePreference.setKey("guide");
        userGuidePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckPointDialogUtils.showPDF(staticPluginContext,getActivity());
                return true;
            }
        });
        rootScreen.addPreference(userGuidePreference);

        // Setup Guide
        setupGuidePreference = new Preference(staticPluginContext);
        setupGuidePreference.setTitle("Setup Guide");
        setupGuidePreference.setKey("guide");
        setupGuidePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckPointDialogUtils.showSetupPDF(staticPluginContext,getActivity());
                return true;
            }
        });
        rootScreen.addPreference(setupGuidePreference);

        // About Information
        aboutPreference = new Preference(staticPluginContext);
        aboutPreference.setTitle("About CheckPoints");
        aboutPreference.setKey("about");
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckPointDialogUtils.showAboutDialog(getActivity(),getResources());
                return true;
            }
        });
        rootScreen.addPreference(aboutPreference);



        // Board Configuration category
        PreferenceCategory checkPointsBoardConfigPrefCategory = new PreferenceCategory(pluginContext);
        checkPointsBoardConfigPrefCategory.setTitle("CheckPoints Board Configuration Settings");
        rootScreen.addPreference(checkPointsBoardConfigPrefCategory);


        boardConfiguration = new Preference(staticPluginContext);
        boardConfiguration.setTitle("Configure CheckPoints Board");
        boardConfiguration.setKey("configure");
        boardConfiguration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Board configuration first shows a confirmation dialog. It receives mapView and
                // sharedPreferences, so initialize or the fallback in onCreate must have set both.
                CheckPointDialogUtils.showConfirmBoardConfigurationDialog(pluginContext,getActivity(),mapView,getResources(),sharedPreferences);
                return true;
            }
        });
        rootScreen.addPreference(boardConfiguration);

    }

    /***
     * Listener that refreshes the preference summaries when their values change
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                // Created with the fragment instance, before onCreate registers it, and held in a
                // field so it stays reachable as long as the fragment does. Each case rebuilds the
                // same summary text that onCreate uses, so the two places must be edited together.
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    // Keys with no case, including the compression amount, pass through without
                    // effect.
                    switch (key) {
                        case "checkpoint_auto_record_camera_1":
                            autoRecordPreference1.setSummary("Record Video When Motion Is Detected?\n\nAuto Record: " + sharedPreferences.getString(key,null));
                            break;
                        case "checkpoint_auto_snapshot_camera_1":
                            autoSnapPreference1.setSummary("Take Snap Shot When Motion Is Detected?\n\nAuto Snap Shot: " + sharedPreferences.getString(key,null));
                            break;
                        case "checkpoint_audio_alert_camera_1":
                            audioAlertPreference1.setSummary("Play Audio Alert When Motion Detected?\n\nAudio Alert: " + sharedPreferences.getString(key,null));
                            break;
                        case "checkpoint_auto_vibrate_camera_1":

                            // Uses vibeSupported as read in onCreate, so the not-supported wording
                            // stays in place whatever value is stored.
                            if (vibeSupported) {
                                vibrationPreference1.setSummary("Vibrate When Motion Detected?\n\nVibration Alert: " + sharedPreferences.getString(key,null));
                            } else {
                                vibrationPreference1.setSummary("Vibrate When Motion Detected?\n\nVibration Not Supported On This Device");
                            }
                            break;
                        case "cp_snap_shot_format":
                            snapShotFormatPreference.setSummary("Set The Format For Snap Shot Images.\n\nFormat: "+ sharedPreferences.getString(key,null));
                            break;
                        // Matched explicitly but does nothing, since no entry on this screen
                        // displays it.
                        case "checkpointStreamIP":
                            break;
                    }
                }
            };


    /**
     * Delegates to the inherited two-argument getSubTitle, passing the parent title and this
     * screen's title.
     */
    public String getSubTitle() {
        return getSubTitle("Tool Preferences",
                "CheckPoints Preferences");
    }


}
