/*
 * Hosts the plugin's main view: a toolbar of close, files and camera setup buttons above
 * containers that child fragments are swapped into. The host must call initialize with the plugin
 * context, map view, plugin inflater, resources and preferences before the view is created, and
 * the same objects are handed to every child fragment. On view creation it checks the stored
 * camera name, stream address and first port. If any is missing it opens the feeds dialog with
 * this fragment as its IChangeStreamCallback; otherwise it shows the stream fragment directly.
 * Closing goes through a confirmation dialog that broadcasts a plugin close intent.
 */
package com.galdetix.android.checkpoints.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.checkpoints.objects.IOnPreferenceChangedCallback;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointDialogUtils;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

public class ParentFragment extends Fragment  implements View.OnClickListener,IChangeStreamCallback {

    private static final String TAG = "ParentFragment";
    private Context pluginContext;
    private MapView mapView;
    private Resources resources;
    private View view;
    private SharedPreferences sharedPreferences;
    private BitmapDrawable cameraSetup;
    private LayoutInflater pluginInflater = null;
    /**
     * Assigned in onCreateView, and the show methods toggle it, so they must not run before the
     * view exists.
     */
    private ImageButton filesBtn;

    public ParentFragment() {}

    /**
     * Must run before onCreateView, which uses pluginInflater, resources and sharedPreferences
     * directly.
     */
    public void initialize(Context pluginContext, MapView mapView, LayoutInflater pluginInflater, Resources resources, SharedPreferences sharedPreferences) {
        this.pluginContext = pluginContext;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
    }

    private void close() {

        // Nothing is closed here; the broadcast is sent through the host's broadcast helper, and
        // whatever receives this action does the closing.
        Intent i = new Intent("com.galdetix.android.checkpoints.CLOSE_PLUGIN");
        AtakBroadcast.getInstance().sendBroadcast(i);
    }


    private void showViewStreamFragment() {

        ViewStreamFragment videoStreamFragment = new ViewStreamFragment();
        // Passes this fragment as the stream fragment's callback, so that fragment can request a
        // fresh stream view through onChangeStreamCallback.
        videoStreamFragment.initialize(pluginContext,mapView,pluginInflater,resources,sharedPreferences,this);
        FragmentManager ft = getFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        // Uses videoStreamFragmentContainer, a different container from the one that files and
        // camera setup replace.
        transaction.replace(R.id.videoStreamFragmentContainer,videoStreamFragment);
        transaction.commit();
        filesBtn.setEnabled(true);
    }

    private void showFiles() {
        FilesFragment filesFragment = new FilesFragment();
        // Always opens on the RECORDINGS1 tab.
        filesFragment.initialize(pluginContext,mapView,pluginInflater,resources,sharedPreferences, FilesFragment.TabState.RECORDINGS1);

        FragmentManager ft = getFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        transaction.replace(R.id.parentFragmentContainer,filesFragment);
        transaction.commit();
        // The files button is disabled while files are showing, and the stream and camera setup
        // methods enable it again.
        filesBtn.setEnabled(false);
    }

    private void showCameraSetup() {
        CameraSetupFragment cameraSetupFragment = new CameraSetupFragment();
        cameraSetupFragment.initialize(pluginContext,mapView,pluginInflater,resources,sharedPreferences);

        FragmentManager ft = getFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        transaction.replace(R.id.parentFragmentContainer,cameraSetupFragment);
        transaction.commit();
        filesBtn.setEnabled(true);

    }


    @Override
    public void onChangeStreamCallback() {
        showViewStreamFragment();
    }

    @Override
    public void onSensorSelected(SensorMetaData sensorMetaData) {

    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG,"creating view");

        if (container != null) {
            // Clears whatever the container already holds before the fresh view is inflated.
            container.removeAllViews();
        }

        // Inflated with the plugin inflater from initialize rather than the inflater argument, and
        // with no parent, so the container's layout parameters are not applied.
        view = pluginInflater.inflate(R.layout.parent_fragment_view, null);
        ImageButton closeBtn = view.findViewById(R.id.close);
        filesBtn = view.findViewById(R.id.files);
        ImageButton cameraSetupButton = view.findViewById(R.id.cameraSetup);
        closeBtn.setOnClickListener(this);
        filesBtn.setOnClickListener(this);
        cameraSetupButton.setOnClickListener(this);

        cameraSetup = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.menu_settings_chat));
        cameraSetupButton.setImageDrawable(cameraSetup);

        String cameraName1 = sharedPreferences.getString("checkpoint_camera_name_1",null);
        String cameraName2 = sharedPreferences.getString("checkpoint_camera_name_2",null);

        String streamIP = sharedPreferences.getString("checkpoint_camera_url",null);
        String streamPort1 = sharedPreferences.getString("checkpoint_camera_port_1",null);
        String streamPort2 = sharedPreferences.getString("checkpoint_camera_port_2",null);

        // Camera name 1, the stream address and port 1 are all required to show the stream. For
        // example, a stored address with no port 1 sends the user to the feeds dialog first.
        if (cameraName1 == null || streamIP == null || streamPort1 == null){

            IOnPreferenceChangedCallback preferenceChangedCallback = new IOnPreferenceChangedCallback() {
                @Override
                public void onPreferenceChanged() {
                    showViewStreamFragment();
                }
            };

            // The feeds dialog gets this fragment as its IChangeStreamCallback, whose
            // onChangeStreamCallback shows the stream fragment.
            CheckPointDialogUtils.showCheckPointsFeeds(pluginContext,mapView,resources,sharedPreferences,this,true);
        } else {
            // filesBtn was assigned above, so showViewStreamFragment can enable it here.
            showViewStreamFragment();
        }

        Log.d(TAG,"View Created");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id over the three buttons wired in onCreateView.
        switch (v.getId()){
            case R.id.close:
                showCloseDialog();
                break;
            case R.id.cameraSetup:
                showCameraSetup();
                break;
            case R.id.files:
                showFiles();
                break;
        }
    }

    /**
     * A back press leads to the same confirmation as the close button, so within this class the
     * plugin is closed only after Yes is chosen.
     */
    public void handleBackPressed() {
        showCloseDialog();
    }

    private void showCloseDialog() {

        // Built on the map view's context. Because it is not cancelable, only No or Yes dismiss
        // it.
        AlertDialog alertDialog = new AlertDialog.Builder(this.mapView.getContext()).create();
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80));
        alertDialog.setTitle("Close");
        alertDialog.setMessage("Do you want to QUIT the CheckPoint App?");
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                close();
            }
        });

        alertDialog.show();
    }
}
