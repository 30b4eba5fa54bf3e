/*
 * Builds the modal dialog for configuring a CheckPoints board over SSH: the user enters or picks
 * an address, checks the connection, then views and edits six groups of board settings. Callers
 * must construct the builder and then call initialize before create or show, because initialize
 * inflates the layout, wires the buttons, creates the SSHUtil and attaches the view. Button clicks
 * go through onClick, which either starts SSH work or opens a SetupDialogUtil sub-dialog. SSHUtil
 * reports back through the listener callbacks, which post view changes through mapView so they run
 * on the UI thread. Option strings such as "cam1Configs" pick which section's text view, progress
 * bar and preference keys a callback touches.
 */
package com.galdetix.android.checkpoints.objects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.ui.IChangeStreamCallback;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.checkpoints.utils.ISSHListener;
import com.galdetix.android.checkpoints.utils.SetupDialogUtil;
import com.galdetix.android.checkpoints.utils.ssh.SSHUtil;
import com.galdetix.android.maps.MapView;

/**
 * Acts as the click listener for every dialog button and as the SSH result listener. It also
 * passes itself to the sub-dialogs as their callback for reboot and stream changes, so state set
 * here is shared with them.
 */
public class ConfigurationAlertDialogBuilder extends AlertDialog.Builder implements View.OnClickListener, ISSHListener, IRebootCallback, IChangeStreamCallback {

    private static final String TAG = "ConfigAlertDialog";
    /**
     * Context used to inflate the plug-in layout and passed to each sub-dialog; prefContext is
     * passed along with it.
     */
    private Context pluginContext;
    private Context prefContext;
    /**
     * Gives the handler that every callback posts its UI work to, and the context for toasts.
     */
    private MapView mapView;
    private Resources resources;
    /**
     * Holds the last entered board address and a local copy of every board setting that
     * onParseStringArray writes.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Stays null until initialize runs, so no SSH command can start before then.
     */
    private SSHUtil sshUtil;

    /**
     * Each settings section has a value text view, a progress bar and an edit button; the
     * callbacks swap the text view and the progress bar between GONE and VISIBLE.
     */
    private TextView checkPointStatusTV, ipAddressTV, configsTV, cam1ConfigsTV, cam2ConfigsTV, alertsTV, saNetworkTV, networkTV;
    private ProgressBar checkPointStatusProgress, configsProgress, cam1ConfigsProgress, cam2ConfigsProgress, alertsProgress, saNetworkProgress, networkProgress;
    private Button connectToCheckPointBtn, selectFeedsBtn, rebootBtn, factoryBtn;
    private Button configsBtn, cam1ConfigsBtn, cam2ConfigsBtn, alertsBtn, saNetworkBtn, networkBtn, tcpAddressesBtn;

    private AlertDialog configDialog;

    public ConfigurationAlertDialogBuilder(Context context) {
        super(context);

        // The bitmap icon to show in the AlertDialog header. resources is still null here, so
        // initialize sets the icon again.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80));

        // Not cancelable, so back presses and outside touches do not dismiss the dialog; only the
        // Close button does.
        setTitle("CheckPoints Board Configuration");
        setIcon(bitmapDrawable);
        setCancelable(false);

        setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

    }

    /**
     * Must run once before the dialog is shown, since every other method reads the fields set here
     * and the layout is attached only at its end. Calling it again would inflate a new layout and
     * a new SSHUtil, replacing the old view references.
     */
    public void initialize(Context pluginContext, Context prefContext, MapView mapView, Resources resources,
                           SharedPreferences sharedPreferences, AlertDialog configDialog) {
        this.pluginContext = pluginContext;
        this.prefContext = prefContext;
        this.mapView = mapView;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
        this.configDialog = configDialog;
        // The constructor has no plug-in resources yet, so the header icon is set here.
        setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80)));

        // Passing this as the listener is what routes SSH results back into the callbacks below.
        this.sshUtil = new SSHUtil(this, sharedPreferences);

        LayoutInflater inflater = LayoutInflater.from(this.pluginContext);
        // Inflated with no parent, because the dialog, not a container, becomes its parent through
        // setView.
        @SuppressLint("InflateParams") View configDialogView = inflater.inflate(R.layout.setup_fragment_view, null);

        checkPointStatusTV = configDialogView.findViewById(R.id.cameraConnectionStatus);
        checkPointStatusProgress = configDialogView.findViewById(R.id.connectionProgress);

        ipAddressTV = configDialogView.findViewById(R.id.ipAddressTV);
        selectFeedsBtn = configDialogView.findViewById(R.id.selectCheckPoints);
        rebootBtn = configDialogView.findViewById(R.id.reboot);
        connectToCheckPointBtn = configDialogView.findViewById(R.id.connectToCheckPoints);

        configsTV = configDialogView.findViewById(R.id.configValues);
        configsProgress = configDialogView.findViewById(R.id.configsProgressBar);
        configsBtn = configDialogView.findViewById(R.id.configsBtn);

        cam1ConfigsTV = configDialogView.findViewById(R.id.camSettingsValue1);
        cam1ConfigsProgress = configDialogView.findViewById(R.id.camSettingsProgressBar1);
        cam1ConfigsBtn = configDialogView.findViewById(R.id.camSettingBtn1);

        cam2ConfigsTV = configDialogView.findViewById(R.id.camSettingsValue2);
        cam2ConfigsProgress = configDialogView.findViewById(R.id.camSettingsProgressBar2);
        cam2ConfigsBtn = configDialogView.findViewById(R.id.camSettingBtn2);

        alertsTV = configDialogView.findViewById(R.id.alertValues);
        alertsProgress = configDialogView.findViewById(R.id.alertProgressBar);
        alertsBtn = configDialogView.findViewById(R.id.motionAlertsBtn);

        saNetworkTV = configDialogView.findViewById(R.id.saNetworkValues);
        saNetworkProgress = configDialogView.findViewById(R.id.saNetworkProgressBar);
        saNetworkBtn = configDialogView.findViewById(R.id.saNetworkBtn);

        networkTV = configDialogView.findViewById(R.id.networkSettingsValues);
        networkProgress = configDialogView.findViewById(R.id.networkSettingsProgressBar);
        networkBtn = configDialogView.findViewById(R.id.networkSettingsBtn);

        tcpAddressesBtn = configDialogView.findViewById(R.id.tcpAddresses);

        factoryBtn = configDialogView.findViewById(R.id.factoryDefaultsBtn);

        // Every listener is this builder, so onClick tells the buttons apart by view id.
        connectToCheckPointBtn.setOnClickListener(this);

        configsBtn.setOnClickListener(this);
        cam1ConfigsBtn.setOnClickListener(this);
        cam2ConfigsBtn.setOnClickListener(this);
        alertsBtn.setOnClickListener(this);
        saNetworkBtn.setOnClickListener(this);
        networkBtn.setOnClickListener(this);

        tcpAddressesBtn.setOnClickListener(this);

        rebootBtn.setOnClickListener(this);

        factoryBtn.setOnClickListener(this);

        selectFeedsBtn.setOnClickListener(this);

        // Prefills the address field with the value checkCheckPointConnection last stored; on
        // first use the null default leaves the field as the layout defines it.
        String prefLastIpAddress = this.sharedPreferences.getString("checkPointLastIpAddress", null);
        if (prefLastIpAddress != null) {
            ipAddressTV.setText(prefLastIpAddress);
        }

        // The builder only uses this view when create or show is called, which is why initialize
        // must come first.
        setView(configDialogView);
    }

    /**
     * Validates the typed address and, if it passes, stores it under checkPointLastIpAddress and
     * asks SSHUtil to check the connection. An empty field and a failed
     * CheckPointUtils.isValidIpAddress test each show a different toast and send nothing.
     */
    private void checkCheckPointConnection(){
        final String lastIpAddress = ipAddressTV.getText().toString();
        if (lastIpAddress != null && !lastIpAddress.equals("")) {
            if (CheckPointUtils.isValidIpAddress(lastIpAddress)) {
                // commit writes synchronously, so the stored address is in place before the
                // connection check is sent.
                sharedPreferences.edit().putString("checkPointLastIpAddress", lastIpAddress).commit();
                sshUtil.sendCheckForCheckPointConnectionCommand(lastIpAddress);
            }else{
                // The toast is posted through mapView, so this path shows it from the UI thread
                // whatever thread called the method.
                mapView.post(new Runnable() {
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Enter a valid IP Address", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            mapView.post(new Runnable() {
                public void run() {
                    Toast.makeText(mapView.getContext(), "Enter the ip address of the CheckPoint System",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uses the same empty and validity checks as checkCheckPointConnection, but stores a valid
     * address under the key "lastIpAddress" and then opens the TCP addresses dialog.
     */
    private void showTCPAddressesDialog() {
        final String lastIpAddress = ipAddressTV.getText().toString();
        if (lastIpAddress != null && !lastIpAddress.equals("")) {
            if (CheckPointUtils.isValidIpAddress(lastIpAddress)) {
                sharedPreferences.edit().putString("lastIpAddress", lastIpAddress).commit();
                SetupDialogUtil.showTCPAddresses(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil);
            }else{
                mapView.post(new Runnable() {
                    public void run() {
                        Toast.makeText(mapView.getContext(), "Enter a valid IP Address", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            mapView.post(new Runnable() {
                public void run() {
                    Toast.makeText(mapView.getContext(), "Enter the ip address of the CheckPoints System",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRebooting() {

    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through to default and nothing
     * happens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connectToCheckPoints:
                checkCheckPointConnection();
                break;
            case R.id.configsBtn:
                SetupDialogUtil.showConfigsDialog(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil, this);
                break;
            case R.id.camSettingBtn1:
                // The trailing 1 or 2 selects which camera the shared camera dialog edits,
                // matching the cam1Configs and cam2Configs sections.
                SetupDialogUtil.showCameraConfigsDialog(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil, this, 1);
                break;
            case R.id.camSettingBtn2:
                SetupDialogUtil.showCameraConfigsDialog(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil, this, 2);
                break;
            case R.id.motionAlertsBtn:
                SetupDialogUtil.showMotionAlertsDialog(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil, this);
                break;
            case R.id.saNetworkBtn:
                SetupDialogUtil.showSANetworkDialog(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil, this);
                break;
            case R.id.networkSettingsBtn:
                SetupDialogUtil.showNetworkDialog(pluginContext, prefContext, resources,  mapView, sharedPreferences, sshUtil, this);
                break;
            case R.id.tcpAddresses:
                showTCPAddressesDialog();
                break;
            case R.id.reboot:
                String message = "Are you sure you want to Power Cycle CheckPoints?" +
                        " You will lose connection for a minute while it reboots.";
                String title = "Reboot CheckPoints Board";
                IRebootCallback rebootCallback = new IRebootCallback() {
                    @Override
                    public void onRebooting() {
                    }
                };
                // Both this builder and the local rebootCallback are handed to the confirm dialog
                // together with the title and message built just above.
                SetupDialogUtil.showRebootConfirmDialog(prefContext, resources,  sshUtil, this, rebootCallback, title, message);
                break;
            case R.id.factoryDefaultsBtn:
                SetupDialogUtil.showFactoryDefaultDialog(pluginContext, prefContext, resources, sshUtil);
                break;
            case R.id.selectCheckPoints:
                SetupDialogUtil.showCheckPointsFeedsConfig(pluginContext, prefContext, mapView, resources,  sharedPreferences, this, true);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the check as in progress: spinner shown, yellow "Connecting..." text, and the connect
     * and feed-select buttons disabled so neither can be pressed until a result arrives.
     */
    @Override
    public void onCheckConnectionStarted() {
        mapView.post(new Runnable() {
            public void run() {
                checkPointStatusProgress.setVisibility(View.VISIBLE);
                checkPointStatusTV.setText("Connecting...");
                checkPointStatusTV.setTextColor(Color.YELLOW);
                connectToCheckPointBtn.setEnabled(false);
                selectFeedsBtn.setEnabled(false);
            }
        });
    }

    @Override
    public void onCheckConnectionFinished(final String checkPointResponse) {
        Log.d(TAG, "Connection Response: " + checkPointResponse);
        mapView.post(new Runnable() {
            public void run() {
                checkPointStatusProgress.setVisibility(View.GONE);
                boolean checkPointConnected = false;
                if (checkPointResponse.equals("connected")) {
                    checkPointStatusTV.setText("Connected");
                    checkPointStatusTV.setTextColor(Color.GREEN);
                    checkPointConnected = true;
                } else {
                    checkPointStatusTV.setText("Not Connected");
                    checkPointStatusTV.setTextColor(Color.RED);
                }
                if (checkPointConnected) {
                    sshUtil.sendCheckCurrentCheckPointConfs();
                } else {
                    connectToCheckPointBtn.setEnabled(true);
                    selectFeedsBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCheckCurrentCheckPointConfsStarted() {
        mapView.post(new Runnable() {
            public void run() {
                configsTV.setVisibility(View.GONE);
                configsProgress.setVisibility(View.VISIBLE);
                cam1ConfigsTV.setVisibility(View.GONE);
                cam1ConfigsProgress.setVisibility(View.VISIBLE);
                cam2ConfigsTV.setVisibility(View.GONE);
                cam2ConfigsProgress.setVisibility(View.VISIBLE);
                alertsTV.setVisibility(View.GONE);
                alertsProgress.setVisibility(View.VISIBLE);
                saNetworkTV.setVisibility(View.GONE);
                saNetworkProgress.setVisibility(View.VISIBLE);
                networkTV.setVisibility(View.GONE);
                networkProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCheckCurrentCheckPointConfsFinished() {
        mapView.post(new Runnable() {
            public void run() {
                configsBtn.setEnabled(true);
                cam1ConfigsBtn.setEnabled(true);
                cam2ConfigsBtn.setEnabled(true);
                alertsBtn.setEnabled(true);
                saNetworkBtn.setEnabled(true);
                networkBtn.setEnabled(true);
                rebootBtn.setEnabled(true);
                tcpAddressesBtn.setEnabled(true);
                factoryBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onCommitValuesStarted(String option) {
        switch (option) {
            case "checkpointConfigs":
                mapView.post(new Runnable() {
                    public void run() {
                        configsTV.setVisibility(View.GONE);
                        configsProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "cam1Configs":
                mapView.post(new Runnable() {
                    public void run() {
                        cam1ConfigsTV.setVisibility(View.GONE);
                        cam1ConfigsProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "cam2Configs":
                mapView.post(new Runnable() {
                    public void run() {
                        cam2ConfigsTV.setVisibility(View.GONE);
                        cam2ConfigsProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "motionAlerts":
                mapView.post(new Runnable() {
                    public void run() {
                        alertsTV.setVisibility(View.GONE);
                        alertsProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "saNetwork":
                mapView.post(new Runnable() {
                    public void run() {
                        saNetworkTV.setVisibility(View.GONE);
                        saNetworkProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "network":
                mapView.post(new Runnable() {
                    public void run() {
                        networkTV.setVisibility(View.GONE);
                        networkProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onParseStringArray(String option, String[] text) {
        String values;
        switch (option) {
            case "checkpointConfigs":
                // Entry 3 is left out of the summary but is still stored under cp_publish_mch.
                values = "Sensor Name: " + text[0] + "\n"
                        + "Cam 1 Name: " + text[1] + "\n"
                        + "Cam 2 Name: " + text[2] + "\n"
                        + "Publish SA: " + text[4] + "\n"
                        + "Video Port 1: " + text[5] + "\n"
                        + "Video Port 2: " + text[6];
                onGetValues(option, values);
                sharedPreferences.edit()
                        .putString("cp_callsign", text[0])
                        .putString("checkpoint_camera_label_1", text[1])
                        .putString("checkpoint_camera_label_2", text[2])
                        .putString("cp_publish_mch", text[3])
                        .putString("cp_publish_atak", text[4])
                        .putString("checkpoint_video_port_1", text[5])
                        .putString("checkpoint_video_port_2", text[6])
                        .commit();
                break;
            case "cam1Configs":
                // Width and height are joined with "x", so entries "1280" and "720" show as
                // "Resolution: 1280x720".
                values = "Framerate: " + text[0] + "\n"
                        + "Quality: " + text[1] + "\n"
                        + "Detection: " + text[2] + "\n"
                        + "Threshold: " + text[3] + "\n"
                        + "Noise: " + text[4] + "\n"
                        + "Marker: " + text[5] + "\n"
                        + "Resolution: " + text[6] + "x" + text[7];
                onGetValues(option, values);

                // Camera 1 stores resolution under res_width and res_height, camera 2 under
                // res_width_two and res_height_two; the other keys differ only by their _1 or _2
                // suffix.
                sharedPreferences.edit()
                        .putString("checkpoint_stream_framerate_1", text[0])
                        .putString("checkpoint_stream_quality_1", text[1])
                        .putString("checkpoint_motion_detection_1", text[2])
                        .putString("checkpoint_stream_threshold_1", text[3])
                        .putString("checkpoint_noise_level_1", text[4])
                        .putString("checkpoint_motion_marker_1", text[5])
                        .putString("res_width", text[6])
                        .putString("res_height", text[7])
                        .commit();
                break;
            case "cam2Configs":
                values = "Framerate: " + text[0] + "\n"
                        + "Quality: " + text[1] + "\n"
                        + "Detection: " + text[2] + "\n"
                        + "Threshold: " + text[3] + "\n"
                        + "Noise: " + text[4] + "\n"
                        + "Marker: " + text[5] + "\n"
                        + "Resolution: " + text[6] + "x" + text[7];
                onGetValues(option, values);
                sharedPreferences.edit()
                        .putString("checkpoint_stream_framerate_2", text[0])
                        .putString("checkpoint_stream_quality_2", text[1])
                        .putString("checkpoint_motion_detection_2", text[2])
                        .putString("checkpoint_stream_threshold_2", text[3])
                        .putString("checkpoint_noise_level_2", text[4])
                        .putString("checkpoint_motion_marker_2", text[5])
                        .putString("res_width_two", text[6])
                        .putString("res_height_two", text[7])
                        .commit();
                break;
            case "motionAlerts":
                // Six entries are needed: the first three are shown, and entries 3 to 5 are only
                // stored.
                values = "UDP Group: " + text[0] + "\n"
                        + "UDP Port: " + text[1] + "\n"
                        + "TCP Port: " + text[2];
                onGetValues(option, values);
                sharedPreferences.edit()
                        .putString("checkpoint_udp_motion_group", text[0])
                        .putString("checkpoint_udp_motion_port", text[1])
                        .putString("checkpoint_tcp_motion_port", text[2])
                        .putString("cp_lte_notification1", text[3])
                        .putString("cp_lte_notification2", text[4])
                        .putString("cp_notification_port", text[5])
                        .commit();
                break;
            case "saNetwork":
                values = "UDP Interval: " + text[0] + "\n"
                        + "TCP Interval: " + text[1] + "\n"
                        + "Timeout: " + text[2] + "\n"
                        + "UDP Group: " + text[3] + "\n"
                        + "UDP Port: " + text[4] + "\n"
                        + "TCP Port: " + text[5];
                onGetValues(option, values);
                if (!text[5].equals(sharedPreferences.getString("cp_atak_tcp_port", null))) {
                    String newConnectStr = "0.0.0.0:" + text[5] + ":tcp";
                    CheckPointUtils.addInputMethod(getContext(), newConnectStr, "OWTCPSA");
                }
                sharedPreferences.edit()
                        .putString("cp_udp_interval", text[0])
                        .putString("cp_tcp_interval", text[1])
                        .putString("cp_timeout", text[2])
                        .putString("cp_atak_udp_group", text[3])
                        .putString("cp_atak_udp_port", text[4])
                        .putString("cp_atak_tcp_port", text[5])
                        .commit();
                break;
            case "network":
                // The display order differs from the array order: the gateway at index 5 is shown
                // before DHCP at index 2. The netmask is followed by a slash and whatever
                // CheckPointUtils.netmaskToCIDR returns for it.
                values = "IP Address: " + text[0] + "\n"
                        + "Netmask: " + text[1] + "/" + CheckPointUtils.netmaskToCIDR(text[1]) + "\n"
                        + "Gateway: " + text[5] + "\n"
                        + "DHCP: " + text[2] + "\n"
                        + "Multicast: " + text[3] + "\n"
                        + "Unicast: " + text[4];
                onGetValues(option, values);
                boolean gatewayToggled;
                // A "#" anywhere in entry 6 clears the toggle; any other entry 6 sets it. With
                // exactly 7 entries this is the final value.
                if (text[6].contains("#")) {
                    gatewayToggled = false;
                } else {
                    gatewayToggled = true;
                }
                // When more than 7 entries arrive, the address and mask are logged, and if entry
                // 10 is there it decides the toggle: "true" turns it on, anything else off. This
                // overrides the result from entry 6.
                if (text.length > 7) {
                    String newIpAddress = text[0];
                    if (newIpAddress != null) {
                        CheckPointUtils.writeIPAddressToLog(text[0]);
                    }
                    String newNetmask = text[1];
                    if (newNetmask != null) {
                        CheckPointUtils.writeNetmaskToLog(text[1]);
                    }
                    // Index 10 exists only when the array has 11 or more entries; with 8 to 10
                    // entries the value from entry 6 is kept. For example, with 11 entries, entry
                    // 6 without "#" and entry 10 "false", the stored toggle is false.
                    String newGateway = text.length > 10 ? text[10] : null;
                    if (newGateway != null) {
                        if (newGateway.equals("true")) {
                            gatewayToggled = true;
                        } else {
                            gatewayToggled = false;
                        }
                    }
                }
                // Unlike the string entries, the toggle is stored as a boolean under
                // gateway_input_toggle.
                sharedPreferences.edit()
                        .putString("cp_board_ip", text[0])
                        .putString("checkpoint_netmask", text[1])
                        .putString("checkpoint_authoritative_dhcp", text[2])
                        .putString("cp_multicast", text[3])
                        .putString("cp_unicast", text[4])
                        .putString("cp_gateway", text[5])
                        .putBoolean("gateway_input_toggle", gatewayToggled)
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScriptFail(String option, final String text) {
        switch (option) {
            case "checkpointConfigs":
                mapView.post(new Runnable() {
                    public void run() {
                        configsTV.setVisibility(View.VISIBLE);
                        configsProgress.setVisibility(View.GONE);
                        configsTV.setText(text);
                        configsTV.setTextColor(Color.RED);
                    }
                });
                break;
            case "cam1Configs":
                mapView.post(new Runnable() {
                    public void run() {
                        cam1ConfigsTV.setVisibility(View.VISIBLE);
                        cam1ConfigsProgress.setVisibility(View.GONE);
                        cam1ConfigsTV.setText(text);
                        cam1ConfigsTV.setTextColor(Color.RED);
                    }
                });
                break;
            case "cam2Configs":
                mapView.post(new Runnable() {
                    public void run() {
                        cam2ConfigsTV.setVisibility(View.VISIBLE);
                        cam2ConfigsProgress.setVisibility(View.GONE);
                        cam2ConfigsTV.setText(text);
                        cam2ConfigsTV.setTextColor(Color.RED);
                    }
                });
                break;
            case "motionAlerts":
                mapView.post(new Runnable() {
                    public void run() {
                        alertsTV.setVisibility(View.VISIBLE);
                        alertsProgress.setVisibility(View.GONE);
                        alertsTV.setText(text);
                        alertsTV.setTextColor(Color.RED);
                    }
                });
                break;
            case "saNetwork":
                mapView.post(new Runnable() {
                    public void run() {
                        saNetworkTV.setVisibility(View.VISIBLE);
                        saNetworkProgress.setVisibility(View.GONE);
                        saNetworkTV.setText(text);
                        saNetworkTV.setTextColor(Color.RED);
                    }
                });
                break;
            case "network":
                mapView.post(new Runnable() {
                    public void run() {
                        networkTV.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkTV.setText(text);
                        networkTV.setTextColor(Color.RED);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Ends a section's loading state by showing the formatted values; onParseStringArray calls it
     * after building the summary. Only visibility and text change here, so the text colour stays
     * whatever was last set, such as red from onScriptFail.
     */
    public void onGetValues(String option, final String text) {
        switch (option) {
            case "checkpointConfigs":
                mapView.post(new Runnable() {
                    public void run() {
                        configsTV.setVisibility(View.VISIBLE);
                        configsProgress.setVisibility(View.GONE);
                        configsTV.setText(text);
                    }
                });
                break;
            case "cam1Configs":
                mapView.post(new Runnable() {
                    public void run() {
                        cam1ConfigsTV.setVisibility(View.VISIBLE);
                        cam1ConfigsProgress.setVisibility(View.GONE);
                        cam1ConfigsTV.setText(text);
                    }
                });
                break;
            case "cam2Configs":
                mapView.post(new Runnable() {
                    public void run() {
                        cam2ConfigsTV.setVisibility(View.VISIBLE);
                        cam2ConfigsProgress.setVisibility(View.GONE);
                        cam2ConfigsTV.setText(text);
                    }
                });
                break;
            case "motionAlerts":
                mapView.post(new Runnable() {
                    public void run() {
                        alertsTV.setVisibility(View.VISIBLE);
                        alertsProgress.setVisibility(View.GONE);
                        alertsTV.setText(text);
                    }
                });
                break;
            case "saNetwork":
                mapView.post(new Runnable() {
                    public void run() {
                        saNetworkTV.setVisibility(View.VISIBLE);
                        saNetworkProgress.setVisibility(View.GONE);
                        saNetworkTV.setText(text);
                    }
                });
                break;
            case "network":
                mapView.post(new Runnable() {
                    public void run() {
                        networkTV.setVisibility(View.VISIBLE);
                        networkProgress.setVisibility(View.GONE);
                        networkTV.setText(text);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionIssue() {
        mapView.post(new Runnable() {
            public void run() {
                Toast.makeText(mapView.getContext(), "Could not connect.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onChangeStreamCallback() {

    }

    @Override
    public void onSensorSelected(SensorMetaData sensorMetaData) {
        ipAddressTV.setText(sensorMetaData.getVideoAddress());
    }
}
