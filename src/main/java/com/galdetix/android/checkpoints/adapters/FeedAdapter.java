/*
 * Binds a list of SensorMetaData video feeds to list rows and turns row taps into camera-slot
 * choices stored in SharedPreferences. getView fills each row from the sensor at that position and
 * highlights rows whose address and port match the currently selected sensor and the stored cam1
 * or cam2 port. It also wires three listeners on each row. Tapping a row writes the tapped feed
 * into one camera slot and any other feed at the same address into the other slot, then notifies
 * the IChangeStreamCallback. The trash button opens a delete dialog, and the alert button toggles
 * alert subscription and saves the sensor through SensorMetaDataManager.
 */
package com.galdetix.android.checkpoints.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.ui.IChangeStreamCallback;
import com.galdetix.android.checkpoints.ui.dialogs.IOnSubscription;
import com.galdetix.android.checkpoints.ui.dialogs.SubscribeToAlertsDialogUtil;
import com.galdetix.android.checkpoints.ui.dialogs.UnSubscribeToAlertsDialogUtil;
import com.galdetix.android.checkpoints.utils.CheckPointDialogUtils;
import com.galdetix.android.checkpoints.utils.SetupDialogUtil;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;

// For displaying the list of feeds
public class FeedAdapter extends BaseAdapter {
    private MapView mapView;
    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    /**
     * Context for the settings delete dialog; only the ten-argument constructor sets it, and the
     * other constructor leaves it null.
     */
    private Context prefContext;
    private SharedPreferences sharedPreferences;
    private IChangeStreamCallback callback;
    private static final String TAG = "FeedAdapter";
    /**
     * Shared with the caller, not copied; the row click loop scans every entry of it to find
     * sibling feeds at the same address.
     */
    private ArrayList<SensorMetaData> sensors;
    /**
     * Chooses which camera slot a tapped row fills: true writes the tapped feed to slot 1 and its
     * sibling port to slot 2, and false does the reverse.
     */
    private boolean isCam1;
    /**
     * True when the list is shown from settings: the trash button then uses the settings delete
     * dialog and the alert button is disabled.
     */
    private boolean isFromSettings;

    /**
     * Leaves prefContext null, so the settings trash path depends on the constructor below that
     * takes a preference context.
     */
    public FeedAdapter(LayoutInflater inflater, Context context, MapView mapView, Resources resources, SharedPreferences sharedPreferences, IChangeStreamCallback callback, ArrayList<SensorMetaData> sensors, boolean isFromSettings, boolean isCam1) {
        this.mapView = mapView;
        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;
        this.sensors = sensors;
        this.isFromSettings = isFromSettings;
        this.isCam1 = isCam1;
    }
    public FeedAdapter(LayoutInflater inflater, Context context, Context prefContext, MapView mapView, Resources resources, SharedPreferences sharedPreferences, IChangeStreamCallback callback, ArrayList<SensorMetaData> sensors, boolean isFromSettings, boolean isCam1) {
        this.prefContext = prefContext;
        this.mapView = mapView;
        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;
        this.sensors = sensors;
        this.isFromSettings = isFromSettings;
        this.isCam1 = isCam1;
    }
    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int position) {
        return sensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This the top view for a cell
        if (convertView == null) {
            // Rows are reused by the list; a new row is inflated only when none is recycled, and
            // the layout is looked up through the passed Resources.
            convertView = inflater.inflate(resources.getLayout(R.layout.feed_list_item_view), parent, false);
        }

        TextView feedCallsignTV = convertView.findViewById(R.id.feedCallsignTV);
        TextView feedAddressTV = convertView.findViewById(R.id.feedAddressTV);
        TextView selectedCameraTV = convertView.findViewById(R.id.camNumberTV);
        View staleIndicator = convertView.findViewById(R.id.staleIndicator);
        LinearLayout container = convertView.findViewById(R.id.feedContainer);
        ImageView handjamView = convertView.findViewById(R.id.handjam);
        ImageButton trashButton = convertView.findViewById(R.id.trashBtn);
        ImageButton subscribeButton = convertView.findViewById(R.id.ip_alert_button);
        // Captured by all three listeners below, so each listener acts on the sensor this row was
        // bound to.
        SensorMetaData sensor = sensors.get(position);
        feedCallsignTV.setText("Feed Callsign: " + sensor.getContactCallsign());
        String address = sensor.getVideoAddress();
        String port = sensor.getVideoPort();

        SensorMetaData currentlySelectedMetaData = SensorMetaDataManager.getInstance().getCurrentlySelectedSensor();

        // Highlight the item in the list that has been selected
        if(currentlySelectedMetaData != null && sensor.getSensorUID().equals(currentlySelectedMetaData.getSensorUID())) {
            container.setBackgroundColor(Color.parseColor("#000080"));
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        feedAddressTV.setText("Feed Address: " + address + ":" + port);
        // Reads the same keys the row click writes, so a row refreshed after a click shows its new
        // slot. A missing key gives null, and port.equals(null) is false, so no slot label shows.
        String prefCameraUrl = sharedPreferences.getString("checkpoint_camera_url", null);
        String cam1PrefPort = sharedPreferences.getString("checkpoint_camera_port_1", null);
        String cam2PrefPort = sharedPreferences.getString("checkpoint_camera_port_2", null);
        Log.d(TAG, "URL: " + prefCameraUrl);
        Log.d(TAG, "PORT: " + cam1PrefPort);
        // A row is labeled cam1 or cam2 when its address equals the selected sensor's address, its
        // port equals that slot's stored port, and it is not stale. cam1 is tested first, so it
        // wins when both stored ports match. Every other row gets a transparent background and a
        // hidden label, which also clears state left on a recycled row.
        if(currentlySelectedMetaData != null && address.equals(currentlySelectedMetaData.getVideoAddress()) && port.equals(cam1PrefPort) && !sensor.isStale()) {
            container.setBackgroundColor(Color.parseColor("#000080"));
            selectedCameraTV.setVisibility(View.VISIBLE);
            selectedCameraTV.setText("cam1");
        } else if(currentlySelectedMetaData != null && address.equals(currentlySelectedMetaData.getVideoAddress()) && port.equals(cam2PrefPort) && !sensor.isStale()) {
            container.setBackgroundColor(Color.parseColor("#000080"));
            selectedCameraTV.setVisibility(View.VISIBLE);
            selectedCameraTV.setText("cam2");
        }else {
            container.setBackgroundColor(Color.TRANSPARENT);
            selectedCameraTV.setVisibility(View.GONE);
            selectedCameraTV.setText("");
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: feeds at address A with ports P and Q. Tapping the P feed with isCam1
                // true stores port_1 = P, then the loop finds Q and stores port_2 = Q, so both
                // slots point at address A. If several siblings match, each commit overwrites the
                // last, so the last one in list order wins.
                if(isCam1) {
                    sharedPreferences.edit()
                            .putString("checkpoint_camera_url", sensor.getVideoAddress())
                            .putString("checkpoint_camera_port_1", sensor.getVideoPort())
                            .putString("checkpoint_camera_name_1", sensor.getContactCallsign()).commit();
                    // The last selected UID is written only inside this loop, so a feed that is
                    // alone at its address does not update it.
                    for (SensorMetaData sensorMetaData : sensors) {
                        if (sensorMetaData.getVideoAddress().equals(sensor.getVideoAddress()) && !sensorMetaData.getVideoPort().equals(sensor.getVideoPort())) {
                            sharedPreferences.edit()
                                    .putString("checkpoint_camera_url", sensor.getVideoAddress())
                                    .putString("checkpoint_camera_port_2", sensorMetaData.getVideoPort())
                                    .putString("checkpoint_camera_name_2", sensorMetaData.getContactCallsign())
                                    .putString("checkpoints_last_selected_uid", sensor.getSensorUID()).commit();
                        }
                    }
                } else {
                    // Mirrors the cam1 branch with the slots swapped: the tapped feed goes to slot
                    // 2 and its siblings to slot 1.
                    sharedPreferences.edit()
                            .putString("checkpoint_camera_url", sensor.getVideoAddress())
                            .putString("checkpoint_camera_port_2", sensor.getVideoPort())
                            .putString("checkpoint_camera_name_2", sensor.getContactCallsign()).commit();
                    for (SensorMetaData sensorMetaData : sensors) {
                        if (sensorMetaData.getVideoAddress().equals(sensor.getVideoAddress()) && !sensorMetaData.getVideoPort().equals(sensor.getVideoPort())) {
                            sharedPreferences.edit()
                                    .putString("checkpoint_camera_url", sensor.getVideoAddress())
                                    .putString("checkpoint_camera_port_1", sensorMetaData.getVideoPort())
                                    .putString("checkpoint_camera_name_1", sensorMetaData.getContactCallsign())
                                    .putString("checkpoints_last_selected_uid", sensor.getSensorUID()).commit();
                        }
                    }
                }
                // commit() writes synchronously, so the new slot values can already be read from
                // preferences when these callbacks run.
                callback.onChangeStreamCallback();
                callback.onSensorSelected(sensor);
            }
        });
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings lists use the dialog that takes prefContext; the map-side dialog needs
                // only the map view, resources and sensor.
                if(isFromSettings) {
                    SetupDialogUtil.showCheckPointsFeedsDeleteDialogConfig(prefContext, mapView, resources, sensor);
                } else {
                    CheckPointDialogUtils.showCheckPointsFeedsDeleteDialog(mapView, resources, sensor);
                }
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the sensor's current flag. A confirmed dialog flips the flag,
                // saves the sensor and swaps the icon at once, while cancel leaves everything as
                // it was.
                if(sensor.isSubscribed()) {
                    UnSubscribeToAlertsDialogUtil.showUnSubscribeToAlertsDialog(context, mapView, resources, sharedPreferences, new IOnSubscription() {
                        @Override
                        public void onConfirm(String audioFileName) {
                            sensor.setSubscribed(false);
                            SensorMetaDataManager.getInstance().addSensorToPreferences(sensor);
                            subscribeButton.setImageResource(R.drawable.alert_off_50_50);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    SubscribeToAlertsDialogUtil.showOverWatchSubscribeToAlertDialog(context, mapView, resources, sharedPreferences, new IOnSubscription() {
                        @Override
                        public void onConfirm(String audioFileName) {
                            sensor.setSubscribed(true);
                            // The audio file chosen in the dialog is set before saving, so the
                            // saved sensor carries both the flag and the sound.
                            sensor.setAlertAudioFileName(audioFileName);
                            SensorMetaDataManager.getInstance().addSensorToPreferences(sensor);
                            subscribeButton.setImageResource(R.drawable.alert_on_50_50);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });
        // Status drawing runs on every bind, so a recycled row does not keep the previous sensor's
        // colors or icons.
        if(sensor.isStale()) {
            staleIndicator.setBackgroundColor(resources.getColor(R.color.dark_grey));
        } else {
            staleIndicator.setBackgroundColor(resources.getColor(R.color.green));
        }
        if(sensor.isHandJam()) {
            handjamView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between sensors.
            handjamView.setVisibility(View.INVISIBLE);
        }
        if(sensor.isSubscribed()) {
            subscribeButton.setImageResource(R.drawable.alert_on_50_50);
        } else {
            subscribeButton.setImageResource(R.drawable.alert_off_50_50);
        }
        if(isFromSettings) {
            subscribeButton.setEnabled(false);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageButton imageButton;
    }
}
