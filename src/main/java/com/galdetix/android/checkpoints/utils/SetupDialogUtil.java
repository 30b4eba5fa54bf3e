/*
 * Builds the modal dialogs behind the CheckPoints settings: choosing, hand-entering and deleting
 * video feeds, editing board, camera, motion-alert, SA network and network settings, keeping the
 * TCP alert address list, and factory reset. Settings dialogs prefill from SharedPreferences and
 * record radio choices in the static currentCheckPointPrefs. When Commit is pressed they check the
 * input, then pass an option name and a positional argument array to SSHUtil.commitValues, usually
 * followed by showRebootConfirmDialog. Feed dialogs post their construction to the MapView and
 * read or change the sensor list held by SensorMetaDataManager. Validating buttons get their click
 * handler swapped after show, so a failed check leaves the dialog open.
 */
package com.galdetix.android.checkpoints.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.android.checkpoints.adapters.FeedAdapter;
import com.galdetix.android.checkpoints.adapters.TCPAddressAdapter;
import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.objects.CheckPointConfs;
import com.galdetix.android.checkpoints.objects.IOnFeedDataSetChanged;
import com.galdetix.android.checkpoints.objects.IOnPreferenceChangedCallback;
import com.galdetix.android.checkpoints.objects.IRebootCallback;
import com.galdetix.android.checkpoints.objects.ITCPCallback;
import com.galdetix.android.checkpoints.objects.ITCPListCallback;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.ui.IChangeStreamCallback;
import com.galdetix.android.checkpoints.utils.ssh.SSHUtil;
import com.galdetix.android.maps.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Holds only static methods and two static fields. Apart from currentCheckPointPrefs, each
 * dialog's state lives in the final locals its anonymous listeners capture, so two dialogs open at
 * the same time share nothing else.
 */
public class SetupDialogUtil {

    private static final String TAG = "SetupDialogUtil";
    /**
     * One instance shared by showConfigsDialog, showCameraConfigsDialog and showNetworkDialog:
     * their radio-group listeners write into it and their Commit handlers read from it. It lives
     * as long as the class, so a value set in one opening survives into the next. When a prefill
     * matches no stored value and the user touches nothing, no listener fires, and Commit sends
     * whatever an earlier choice or the CheckPointConfs constructor left. For example, a missing
     * cp_publish_atak means the publish state from the last dialog that set it is sent.
     */
    private static final CheckPointConfs currentCheckPointPrefs = new CheckPointConfs();

    /**
     * Asks before removing one feed from SensorMetaDataManager. Building is posted to mapView, so
     * the dialog is created on the UI thread whatever thread calls this, and the method returns
     * before anything is shown. sensorToDelete must be non-null, because its callsign, address and
     * port are read while the message is built.
     */
    public static void showCheckPointsFeedsDeleteDialogConfig(
            Context prefContext, MapView mapView, Resources resources,
            SensorMetaData sensorToDelete) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(prefContext)
                        .create();

                // Each dialog in this class decodes the same icon resource into a new bitmap every
                // time it is built; nothing caches it between openings.
                BitmapDrawable drawable = new BitmapDrawable(
                        BitmapFactory.decodeResource(
                                resources,
                                R.drawable.checkpoints_white_alpha_80_80));
                alertDialog.setTitle("Delete CheckPoints Feed");
                // The prompt names the feed by callsign followed by address and port in
                // parentheses, so the user can tell apart feeds that share a callsign.
                alertDialog.setMessage("Are you sure you want to delete: "
                        + sensorToDelete.getContactCallsign() + " ("
                        + sensorToDelete.getVideoAddress() + ":"
                        + sensorToDelete.getVideoPort() + ")?");
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                // The positive slot is labelled Cancel and the negative slot Delete. Both use
                // DialogInterface listeners, so AlertDialog also closes itself after either click.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The feed is removed by its sensor UID, read from the same object
                                // that supplied the message text, so the feed deleted is the feed
                                // named in the prompt.
                                SensorMetaDataManager.getInstance()
                                        .deleteSensorByUID(
                                                sensorToDelete.getSensorUID());
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Shows the list of available feeds so a stream can be picked for
     * camera 1 or camera 2.
     */
    public static void showCheckPointsFeedsConfig(final Context pluginContext,
            final Context prefContext,
            final MapView mapView, final Resources resources,
            final SharedPreferences sharedPreferences,
            final IChangeStreamCallback callback,
            final boolean isCam1) {
        // All view work is posted to mapView so it runs on the UI thread. The call returns before
        // the picker exists, and every value the posted code uses is captured from the final
        // parameters.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // Final so the wrapping callback, the hand-jam callback and the dismiss path can
                // all close this same picker instance.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        prefContext)
                                .create();

                BitmapDrawable drawable = new BitmapDrawable(
                        BitmapFactory.decodeResource(
                                resources,
                                R.drawable.checkpoints_white_alpha_80_80));
                // Views are inflated through pluginContext while the AlertDialog itself is owned
                // by prefContext. The other dialogs here keep the same split, except
                // showFactoryDefaultDialog, which inflates through its context argument.
                LayoutInflater inflater = LayoutInflater.from(pluginContext);
                View view = inflater
                        .inflate(R.layout.feeds_dialog, null);
                // The layout ids carry a cam1 prefix, but this one layout serves both cameras;
                // isCam1 only changes the title and what is handed to FeedAdapter.
                final ListView feedsListView = view
                        .findViewById(R.id.cam1_feedsLV);
                // noFeedsView is a ProgressBar, shown instead of the list whenever the manager
                // reports no sensors.
                final ProgressBar noFeedsView = view
                        .findViewById(R.id.cam1_noFeedsTV);

                // Initial visibility follows the same rule the data-set listener reapplies later:
                // an empty sensor list hides the ListView and shows the progress bar, and anything
                // else does the reverse. Exactly one of the two is visible at a time.
                if (SensorMetaDataManager.getInstance().getCurrentSensors()
                        .isEmpty()) {
                    feedsListView.setVisibility(View.GONE);
                    noFeedsView.setVisibility(View.VISIBLE);
                } else {
                    feedsListView.setVisibility(View.VISIBLE);
                    noFeedsView.setVisibility(View.GONE);
                }

                // Wraps the caller's callback so that a stream change or sensor pick made inside a
                // FeedAdapter row also closes the picker. The caller is told first, then the
                // dialog is dismissed, and that dismissal runs the dismiss listener, which
                // unregisters the data-set listener.
                IChangeStreamCallback innerCallback = new IChangeStreamCallback() {
                    @Override
                    public void onChangeStreamCallback() {
                        callback.onChangeStreamCallback();
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onSensorSelected(
                            SensorMetaData sensorMetaData) {
                        callback.onSensorSelected(sensorMetaData);
                        alertDialog.dismiss();
                    }
                };

                // The adapter is built over the manager's current sensors with the wrapping
                // callback, not the caller's, so row actions always close the picker. Additions or
                // deletions made while the picker is open reach the list only through
                // notifyDataSetChanged in the listener below.
                final FeedAdapter feedAdapter = new FeedAdapter(
                        LayoutInflater.from(pluginContext), pluginContext,
                        prefContext, mapView,
                        pluginContext.getResources(), sharedPreferences,
                        innerCallback, SensorMetaDataManager.getInstance()
                                .getCurrentSensors(),
                        true, isCam1);

                feedsListView.setAdapter(feedAdapter);

                // Called by SensorMetaDataManager when its sensors change. The work is posted to
                // mapView so the view changes run on the UI thread whichever thread delivers the
                // change. It redraws the adapter and re-evaluates the empty-list swap, so deleting
                // the last feed while the picker is open brings the progress bar back.
                final IOnFeedDataSetChanged onFeedDataSetChanged = new IOnFeedDataSetChanged() {
                    @Override
                    public void onFeedDataSetChanged() {
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                feedAdapter.notifyDataSetChanged();
                                if (SensorMetaDataManager.getInstance()
                                        .getCurrentSensors().isEmpty()) {
                                    feedsListView.setVisibility(View.GONE);
                                    noFeedsView.setVisibility(View.VISIBLE);
                                } else {
                                    feedsListView.setVisibility(View.VISIBLE);
                                    noFeedsView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };

                // Closing the picker in any way (Cancel, a pick or a hand jam) unregisters this
                // listener.
                SensorMetaDataManager.getInstance()
                        .registerFeedDataSetChangedListener(
                                onFeedDataSetChanged);
                alertDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                SensorMetaDataManager.getInstance()
                                        .unregisterFeedDataSetChangedListener(
                                                onFeedDataSetChanged);
                            }
                        });

                // isCam1 picks only the title text here; the same flag is also passed to
                // FeedAdapter above.
                if (isCam1) {
                    alertDialog
                            .setTitle("Select CheckPoints Camera 1 Feed");
                } else {
                    alertDialog
                            .setTitle("Select CheckPoints Camera 2 Feed");
                }
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                // Cancel sits in the positive slot. It closes the picker without telling the
                // caller's callback anything, so the current stream stays as it was.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                SensorMetaDataManager.getInstance()
                                        .unregisterFeedDataSetChangedListener(
                                                onFeedDataSetChanged);
                            }
                        });
                // Hand Jam needs a button in the negative slot when the dialog is created, but its
                // real handler is attached in onShow. getButton returns null until the dialog is
                // shown, and a DialogInterface listener here would close the picker on every
                // press.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Hand Jam",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });

                // onShow runs when the picker becomes visible, the first moment getButton returns
                // the created buttons. It must be set before show() below or the override would
                // never be installed.
                alertDialog
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // The local called positiveButton actually holds the negative-slot
                                // button. Setting a View.OnClickListener on it replaces
                                // AlertDialog's own handler, so pressing Hand Jam leaves the
                                // picker open behind the hand-jam form instead of closing it.
                                Button positiveButton = ((AlertDialog) dialog)
                                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                                positiveButton.setText("Hand Jam");
                                positiveButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Runs only after the hand-jam form has stored its
                                                // two feeds. It dismisses this picker, which
                                                // unregisters its listener, and opens a fresh picker
                                                // with the same arguments, so the user returns to a
                                                // list built after the new feeds were added.
                                                // Cancelling the hand-jam form never calls it,
                                                // leaving the original picker in place.
                                                IOnPreferenceChangedCallback handJamCallback = new IOnPreferenceChangedCallback() {
                                                    @Override
                                                    public void onPreferenceChanged() {
                                                        alertDialog.dismiss();
                                                        showCheckPointsFeedsConfig(
                                                                pluginContext,
                                                                prefContext,
                                                                mapView,
                                                                resources,
                                                                sharedPreferences,
                                                                callback,
                                                                isCam1);
                                                    }
                                                };

                                                // The form is posted onto mapView too, so it appears
                                                // after this click handler returns, on top of the
                                                // still-open picker.
                                                showHandJamCheckPointsFeedDialogConfig(
                                                        pluginContext,
                                                        prefContext, mapView,
                                                        resources,
                                                        handJamCallback);
                                            }
                                        });
                            }
                        });

                alertDialog.show();
            }
        });
    }

    /**
     * Form for entering a board by hand: one IP address with two camera names and two ports, saved
     * as two separate hand-jam sensors. Like the picker, it posts its construction to mapView.
     * callback runs only after both sensors have been added, never on Cancel, and the form stays
     * open with a toast while any field fails validation.
     */
    public static void showHandJamCheckPointsFeedDialogConfig(
            final Context pluginContext,
            final Context prefContext, final MapView mapView,
            final Resources resources,
            final IOnPreferenceChangedCallback callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {


                // Final so the Confirm handler installed in onShow can dismiss this form once
                // every check passes.
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        prefContext)
                                .create();

                BitmapDrawable drawable = new BitmapDrawable(
                        BitmapFactory.decodeResource(
                                resources,
                                R.drawable.checkpoints_white_alpha_80_80));
                LayoutInflater inflater = LayoutInflater.from(pluginContext);
                View view = inflater
                        .inflate(R.layout.streams_settings_dialog, null);

                // Field references are final so the Confirm handler, installed later in onShow,
                // reads whatever the user typed at the moment of the press.
                final EditText camera1NameET = view
                        .findViewById(R.id.camera1NameET);
                final EditText camera2NameET = view
                        .findViewById(R.id.camera2NameET);
                final EditText urlET = view
                        .findViewById(R.id.url1);
                final EditText cam1PortET = view
                        .findViewById(R.id.port1);
                final EditText cam2PortET = view
                        .findViewById(R.id.port2);

                alertDialog.setTitle("Hand Jam Feed Setup");
                alertDialog.setView(view);
                alertDialog.setIcon(drawable);
                alertDialog.setCancelable(false);
                // Cancel uses a DialogInterface listener, so it closes the form with no validation
                // and callback is never invoked.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                // Placeholder so the positive button exists; the working handler replaces it in
                // onShow so that a failed check keeps the form open.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });

                alertDialog
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // The button exists now that the dialog is shown; swapping its
                                // View.OnClickListener removes AlertDialog's automatic dismissal.
                                Button positiveButton = ((AlertDialog) dialog)
                                        .getButton(AlertDialog.BUTTON_POSITIVE);
                                positiveButton.setText("Confirm");
                                positiveButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                final String camera1Name = camera1NameET
                                                        .getText()
                                                        .toString();
                                                final String camera2Name = camera2NameET
                                                        .getText()
                                                        .toString();
                                                final String ipAddress = urlET
                                                        .getText().toString();
                                                final String camera1Port = cam1PortET
                                                        .getText()
                                                        .toString();
                                                final String camera2Port = cam2PortET
                                                        .getText()
                                                        .toString();

                                                // Checks run in a fixed order: camera 1 name, camera
                                                // 2 name, address, port 1, port 2. The first failure
                                                // posts one toast and returns, so at most one
                                                // message appears per press. Names only need to be
                                                // non-empty, so text made of spaces alone passes.
                                                if (camera1Name.equals("")) {
                                                    mapView.post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            mapView.getContext(),
                                                                            "Enter the name of Camera 1.",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });
                                                    return;
                                                }
                                                if (camera2Name.equals("")) {
                                                    mapView.post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            mapView.getContext(),
                                                                            "Enter the name of Camera 2.",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });
                                                    return;
                                                }

                                                // An empty address is rejected before
                                                // CheckPointUtils.isValidIpAddress is consulted, so
                                                // the helper only ever sees non-empty text from this
                                                // form. Both cases show the same toast.
                                                if (ipAddress.equals("")
                                                        || !CheckPointUtils
                                                                .isValidIpAddress(
                                                                        ipAddress)) {
                                                    mapView.post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            mapView.getContext(),
                                                                            "Enter a valid IP Address.",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });
                                                    return;
                                                }

                                                // Both ports follow the same rule, each with its own
                                                // message naming the camera. Once isValidPort
                                                // accepts the text, it is stored as typed, with no
                                                // trimming or parsing here.
                                                if (camera1Port.equals("")
                                                        || !CheckPointUtils
                                                                .isValidPort(
                                                                        camera1Port)) {
                                                    mapView.post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            mapView.getContext(),
                                                                            "Enter a valid Port for Camera 1.",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });
                                                    return;
                                                }

                                                // Camera 2's port is checked last, so a form with
                                                // several bad fields reports this one only after
                                                // everything above passes.
                                                if (camera2Port.equals("")
                                                        || !CheckPointUtils
                                                                .isValidPort(
                                                                        camera2Port)) {
                                                    mapView.post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            mapView.getContext(),
                                                                            "Enter a valid Port for Camera 2.",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });
                                                    return;
                                                }
                                                // Dismissal happens before the sensors are added.
                                                // Every value the rest of the handler needs has
                                                // already been copied into the final locals above.
                                                alertDialog.dismiss();
                                                // Each camera becomes its own SensorMetaData
                                                // carrying the shared address with its own name and
                                                // port. The timestamps come from two separate
                                                // currentTimeMillis calls, so the two sensors may
                                                // carry slightly different times.
                                                SensorMetaData sensorMetaData = new SensorMetaData(
                                                        camera1Name,
                                                        ipAddress, camera1Port,
                                                        System
                                                                .currentTimeMillis());
                                                // The two sensors are added one after the other,
                                                // camera 1 first, each by its own addHandJam call.
                                                SensorMetaDataManager
                                                        .getInstance()
                                                        .addHandJam(
                                                                sensorMetaData);

                                                SensorMetaData sensorMetaData2 = new SensorMetaData(
                                                        camera2Name,
                                                        ipAddress, camera2Port,
                                                        System
                                                                .currentTimeMillis());
                                                SensorMetaDataManager
                                                        .getInstance()
                                                        .addHandJam(
                                                                sensorMetaData2);

                                                // callback fires last, after both addHandJam calls
                                                // have returned, so a picker reopened from it is
                                                // built after both additions.
                                                callback.onPreferenceChanged();
                                            }
                                        });
                            }
                        });

                alertDialog.show();
            }
        });
    }

    /**
     * Edits the board callsign, both camera names and both camera ports, plus the SA publish
     * choice. Unlike the feed dialogs, it creates and shows the dialog directly on the calling
     * thread. Once validation passes, Commit always sends checkpointConfigs through sshUtil. A
     * reboot prompt follows only when a camera name or port differs from its stored value, and
     * callback is handed on to that prompt.
     */
    public static void showConfigsDialog(final Context pluginContext,
            final Context prefContext,
            final Resources resources, final MapView mapView,
            final SharedPreferences sharedPreferences,
            final SSHUtil sshUtil, final IRebootCallback callback) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        // ADJUST_RESIZE lets the window shrink above the soft keyboard so the lower fields stay
        // reachable while typing. requireNonNull turns an absent window into an immediate
        // NullPointerException here rather than a later one.
        Objects.requireNonNull(alertDialog.getWindow())
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.configuration_dialog, null);

        // Handed to showRebootConfirmDialog so that this settings dialog closes whichever answer
        // the user gives there; until then it stays open behind the prompt.
        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };

        final EditText callsignET = view
                .findViewById(R.id.callsignValue);
        final EditText cam1NameET = view
                .findViewById(R.id.camValue1);
        final EditText cam2NameET = view
                .findViewById(R.id.camValue2);
        final EditText port1ET = view
                .findViewById(R.id.portValue1);
        final EditText port2ET = view
                .findViewById(R.id.portValue2);

        // The listener is registered before the prefill below, so checking a button during prefill
        // already writes the publish state into currentCheckPointPrefs, exactly as a user tap
        // would.
        RadioGroup saRadioGroup = view.findViewById(R.id.sa_publish_options);
        RadioButton offBtn = view.findViewById(R.id.off_sa);
        RadioButton onBtn = view.findViewById(R.id.on_sa);

        saRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Publish state is kept as the strings "false" and "true", the same text
                        // stored under cp_publish_atak and compared during prefill.
                        switch (checkedId) {
                            case R.id.off_sa:
                                currentCheckPointPrefs.setPublishState("false");
                                break;
                            case R.id.on_sa:
                                currentCheckPointPrefs.setPublishState("true");
                                break;
                        }
                    }
                });

        // Prefill the options that are currently set
        String publishATAK = sharedPreferences.getString("cp_publish_atak",
                null);
        // Only the exact strings "false" and "true" select a button. A missing key or any other
        // text leaves the group as inflated, and the publish state then comes from whatever
        // currentCheckPointPrefs already held.
        if (publishATAK != null) {
            if (publishATAK.equals("false")) {
                offBtn.setChecked(true);
            } else if (publishATAK.equals("true")) {
                onBtn.setChecked(true);
            }
        }
        // A null from getString means the key is absent. The matching field is then left as
        // inflated rather than set to an empty string.
        String callsign = sharedPreferences.getString("cp_callsign",
                null);
        String camName1 = sharedPreferences.getString(
                "checkpoint_camera_label_1", null);
        String camName2 = sharedPreferences.getString(
                "checkpoint_camera_label_2", null);
        String camPort1 = sharedPreferences.getString(
                "checkpoint_video_port_1", null);
        String camPort2 = sharedPreferences.getString(
                "checkpoint_video_port_2", null);

        if (callsign != null) {
            callsignET.setText(callsign);
        }

        if (camName1 != null) {
            cam1NameET.setText(camName1);
        }

        if (camName2 != null) {
            cam2NameET.setText(camName2);
        }

        if (camPort1 != null) {
            port1ET.setText(camPort1);
        }

        if (camPort2 != null) {
            port2ET.setText(camPort2);
        }

        // Snapshot of the stored values taken before the user edits anything; Commit compares
        // against these to decide whether a reboot is needed. They stay null for absent keys, and
        // any typed text then counts as a change.
        final String originalCamName1 = camName1;
        final String originalCamName2 = camName2;
        final String originalCamPort1 = camPort1;
        final String originalCamPort2 = camPort2;

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog
                .setTitle("CheckPoints Configurations");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        // The keyboard is hidden before dismissing, while the view is still attached and
        // closeKeyboard can read its window token.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        //hide the keyboard
                        closeKeyboard(mapView, view);
                        dialog.dismiss();
                    }
                });

        // Placeholder; the real Commit handler is attached in onShow so a validation failure can
        // leave the dialog open.
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {

                    }
                });

        alertDialog
                .setOnShowListener(
                        new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(
                                    DialogInterface dialog) {
                                // Replacing the button's View.OnClickListener removes
                                // AlertDialog's automatic dismissal, so every early return below
                                // keeps the dialog on screen.
                                Button positiveButton = ((AlertDialog) dialog)
                                        .getButton(
                                                AlertDialog.BUTTON_POSITIVE);
                                positiveButton.setText("Commit");
                                positiveButton
                                        .setOnClickListener(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            View v) {
                                                        String publishMCH;
                                                        String publishATAK;
                                                        String callsign;
                                                        String camName1;
                                                        String camName2;
                                                        String port1;
                                                        String port2;
                                                        // opt2 is never assigned and reaches commitValues as
                                                        // null.
                                                        String opt2 = null;

                                                        // publishMCH is not edited in this dialog. It is
                                                        // read from preferences at press time and passed
                                                        // through, null when the key is absent. publishATAK
                                                        // comes from the shared radio state instead of the
                                                        // form.
                                                        publishMCH = sharedPreferences
                                                                .getString(
                                                                        "cp_publish_mch",
                                                                        null);
                                                        publishATAK = currentCheckPointPrefs
                                                                .getPublishState();
                                                        // Form values are read at press time, so prefilled
                                                        // text the user left alone is sent exactly like
                                                        // newly typed text.
                                                        callsign = callsignET
                                                                .getText()
                                                                .toString();
                                                        camName1 = cam1NameET
                                                                .getText()
                                                                .toString();
                                                        camName2 = cam2NameET
                                                                .getText()
                                                                .toString();
                                                        port1 = port1ET
                                                                .getText()
                                                                .toString();
                                                        port2 = port2ET
                                                                .getText()
                                                                .toString();

                                                        // Validation order is callsign, then both camera
                                                        // names together, then both ports for emptiness,
                                                        // then both ports through isValidPort. Empty and
                                                        // invalid ports produce the same toast, so the
                                                        // message does not say which port failed.
                                                        if (callsign
                                                                .equals("")) {
                                                            mapView.post(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(
                                                                                    mapView.getContext(),
                                                                                    "Enter a Callsign",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                            return;
                                                        } else if (camName1
                                                                .equals("")
                                                                || camName2
                                                                        .equals("")) {
                                                            mapView.post(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(
                                                                                    mapView.getContext(),
                                                                                    "Enter Camera Names",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                            return;
                                                        }

                                                        if (port1
                                                                .equals("")
                                                                || port2
                                                                        .equals("")) {
                                                            mapView.post(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(
                                                                                    mapView.getContext(),
                                                                                    "Enter Valid Ports",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                            return;
                                                        } else if (!CheckPointUtils
                                                                .isValidPort(
                                                                        port1)
                                                                || !CheckPointUtils
                                                                        .isValidPort(
                                                                                port2)) {
                                                            mapView.post(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(
                                                                                    mapView.getContext(),
                                                                                    "Enter Valid Ports",
                                                                                    Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                        }
                                                                    });
                                                            return;
                                                        }

                                                        // needReboot stays false when all four camera fields
                                                        // equal their snapshots. Example: stored names and
                                                        // ports left unchanged with a new callsign gives
                                                        // false, so the dialog closes at once, the commit is
                                                        // still sent, and no prompt appears.
                                                        boolean needReboot = false;

                                                        String title = "Reboot Required";
                                                        String message = "These changes require a board reboot to take affect.\n"
                                                                +
                                                                "You will lose connection for a minute while it reboots\n"
                                                                +
                                                                "Would you like to reboot now?";

                                                        String opt = "checkpointConfigs";
                                                        // String.equals with a null snapshot returns false,
                                                        // so a field whose key was absent always triggers a
                                                        // reboot prompt. Callsign and the publish choice are
                                                        // not compared and never require a reboot on their
                                                        // own.
                                                        if (!camName1
                                                                .equals(originalCamName1)
                                                                ||
                                                                !camName2
                                                                        .equals(originalCamName2)
                                                                ||
                                                                !port1
                                                                        .equals(originalCamPort1)
                                                                ||
                                                                !port2
                                                                        .equals(originalCamPort2)) {
                                                            needReboot = true;
                                                        } else {
                                                            // With no camera field changed, the dialog closes
                                                            // here, before the commit is sent. When a reboot is
                                                            // needed, it stays open until rebootCallback closes
                                                            // it from the prompt.
                                                            alertDialog
                                                                    .dismiss();
                                                        }

                                                        // Seven positional values in this exact order:
                                                        // callsign, camera 1 name, camera 2 name,
                                                        // publishMCH, publishATAK, port 1, port 2. Inserting
                                                        // or reordering entries moves every later value to a
                                                        // different position for the same opt.
                                                        String[] args = {
                                                                callsign,
                                                                camName1,
                                                                camName2,
                                                                publishMCH,
                                                                publishATAK,
                                                                port1, port2
                                                        };

                                                        // The commit is made before any reboot question, so
                                                        // declining the reboot does not undo this
                                                        // commitValues call; only the restart is skipped.
                                                        sshUtil.commitValues(
                                                                opt,
                                                                args,
                                                                opt2);

                                                        //hide the keyboard
                                                        closeKeyboard(mapView,
                                                                view);

                                                        // The prompt opens only when a camera field changed.
                                                        // Its callbacks then close this dialog and, on Yes,
                                                        // notify the caller's callback.
                                                        if (needReboot) {
                                                            showRebootConfirmDialog(
                                                                    prefContext,
                                                                    resources,
                                                                    sshUtil,
                                                                    callback,
                                                                    rebootCallback,
                                                                    title,
                                                                    message);
                                                        }
                                                    }
                                                });
                            }
                        });
        alertDialog.show();
    }

    /**
     * Edits one camera's stream settings: frame rate, quality, motion threshold, noise level,
     * detection on or off, marker style and resolution. cameraNum selects the preference keys that
     * prefill the form, the currentCheckPointPrefs fields the radios write and Commit reads, and
     * whether cam1Configs or cam2Configs is committed. The code distinguishes only the values 1
     * and 2. Commit always leads to the reboot prompt, with no check for unchanged values.
     */
    public static void showCameraConfigsDialog(final Context pluginContext,
            final Context prefContext,
            final Resources resources, final MapView mapView,
            final SharedPreferences sharedPreferences,
            final SSHUtil sshUtil, final IRebootCallback callback,
            final int cameraNum) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        Objects.requireNonNull(alertDialog.getWindow())
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.camera_configuration, null);

        // Passed to the reboot prompt so this dialog closes on either answer there.
        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };

        final EditText framerateET = view
                .findViewById(R.id.framerateValue);
        final EditText qualityET = view
                .findViewById(R.id.qualityValue);
        final EditText thresholdET = view
                .findViewById(R.id.thresholdValue);
        final EditText noiseET = view
                .findViewById(R.id.noiseValue);

        // Three radio groups feed currentCheckPointPrefs for this camera, while the four text
        // fields are read straight from the form at Commit.
        RadioGroup detectionGroup = view.findViewById(R.id.detection_options);
        RadioButton onBtn = view.findViewById(R.id.detectOn);
        RadioButton offBtn = view.findViewById(R.id.detectOff);

        RadioGroup saRadioGroup = view.findViewById(R.id.marker_options);
        RadioButton boxBtn = view.findViewById(R.id.box);
        RadioButton redBoxBtn = view.findViewById(R.id.redBox);
        RadioButton crossBtn = view.findViewById(R.id.cross);
        RadioButton redCrossBtn = view.findViewById(R.id.redCross);

        RadioGroup resolutionGroup = view
                .findViewById(R.id.resolution_options);
        RadioButton lowRes = view.findViewById(R.id.low_resolution);
        RadioButton mediumRes = view.findViewById(R.id.medium_resolution);
        RadioButton highRes = view.findViewById(R.id.high_resolution);

        detectionGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // The on and off choices are stored as the strings "on" and "off",
                        // matching the text read from checkpoint_motion_detection_1 or _2 during
                        // prefill.
                        switch (checkedId) {
                            case R.id.detectOff:
                                if (cameraNum == 1) {
                                    currentCheckPointPrefs
                                            .setDetectionCamera1("off");
                                } else {
                                    currentCheckPointPrefs
                                            .setDetectionCamera2("off");
                                }
                                break;
                            case R.id.detectOn:
                                if (cameraNum == 1) {
                                    currentCheckPointPrefs
                                            .setDetectionCamera1("on");
                                } else {
                                    currentCheckPointPrefs
                                            .setDetectionCamera2("on");
                                }
                                break;
                        }
                    }
                });

        saRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Marker ids map to the lowercase strings "box", "cross", "redbox" and
                        // "redcross". The prefill compares stored text against the same four
                        // strings, so a stored value spelled any other way selects nothing.
                        switch (checkedId) {
                            case R.id.box:
                                if (cameraNum == 1) {
                                    currentCheckPointPrefs
                                            .setMarkerCamera1("box");
                                } else {
                                    currentCheckPointPrefs
                                            .setMarkerCamera2("box");
                                }
                                break;
                            case R.id.cross:
                                if (cameraNum == 1) {
                                    currentCheckPointPrefs
                                            .setMarkerCamera1("cross");
                                } else {
                                    currentCheckPointPrefs
                                            .setMarkerCamera2("cross");
                                }
                                break;
                            case R.id.redBox:
                                if (cameraNum == 1) {
                                    currentCheckPointPrefs
                                            .setMarkerCamera1("redbox");
                                } else {
                                    currentCheckPointPrefs
                                            .setMarkerCamera2("redbox");
                                }
                                break;
                            case R.id.redCross:
                                if (cameraNum == 1) {
                                    currentCheckPointPrefs
                                            .setMarkerCamera1("redcross");
                                } else {
                                    currentCheckPointPrefs
                                            .setMarkerCamera2("redcross");
                                }
                                break;
                        }
                    }
                });

        resolutionGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Each choice stores a pair of strings for this camera: high 360 and 480,
                        // low 120 and 240, medium 240 and 360. The second string of each pair is
                        // what the prefill below compares with the stored width, giving 240, 360
                        // and 480 from low to high.
                        switch (checkedId) {
                            case R.id.high_resolution:
                                currentCheckPointPrefs.setResolution(
                                        "360", "480",
                                        cameraNum);
                                break;
                            case R.id.low_resolution:
                                currentCheckPointPrefs.setResolution(
                                        "120", "240",
                                        cameraNum);
                                break;
                            case R.id.medium_resolution:
                                currentCheckPointPrefs.setResolution(
                                        "240", "360",
                                        cameraNum);
                                break;
                        }
                    }
                });

        // Prefill the options that are currently set
        String selectedResolution = sharedPreferences.getString(
                "res_width", "res_width_value");
        // Camera 2 reads res_width_two instead of res_width. An absent key yields the default
        // text, which matches none of 240, 360 or 480, so no resolution button is checked.
        if (cameraNum == 2) {
            selectedResolution = sharedPreferences.getString(
                    "res_width_two", "res_width_two_value");
        }
        // Example: a stored width of "360" checks mediumRes, whose listener immediately calls
        // setResolution("240", "360", cameraNum). Commit then resends the stored resolution
        // unchanged unless the user picks another.
        if (!selectedResolution.equals("res_width_value")) {
            if (selectedResolution.equals("240")) {
                lowRes.setChecked(true);
            } else if (selectedResolution.equals("360")) {
                mediumRes.setChecked(true);
            } else if (selectedResolution.equals("480")) {
                highRes.setChecked(true);
            }
        }

        String detectMode = sharedPreferences.getString(
                "checkpoint_motion_detection_1", null);
        if (cameraNum == 2) {
            detectMode = sharedPreferences.getString(
                    "checkpoint_motion_detection_2", null);
        }
        // Detection prefill accepts only "on" and "off"; anything else leaves this camera's
        // detection field in currentCheckPointPrefs as it was.
        if (detectMode != null) {
            if (detectMode.equals("on")) {
                onBtn.setChecked(true);
            } else if (detectMode.equals("off")) {
                offBtn.setChecked(true);
            }
        }

        String markerType = sharedPreferences.getString(
                "checkpoint_motion_marker_1", null);
        if (cameraNum == 2) {
            markerType = sharedPreferences.getString(
                    "checkpoint_motion_marker_2", null);
        }
        // The marker prefill runs after the listener is set, so a match writes the marker into
        // currentCheckPointPrefs as a side effect.
        if (markerType != null) {
            if (markerType.equals("box")) {
                boxBtn.setChecked(true);
            } else if (markerType.equals("redbox")) {
                redBoxBtn.setChecked(true);
            } else if (markerType.equals("cross")) {
                crossBtn.setChecked(true);
            } else if (markerType.equals("redcross")) {
                redCrossBtn.setChecked(true);
            }
        }

        // The four text values are read for camera 1 first, and all four are replaced when
        // cameraNum is 2, so camera 2 never shows camera 1's values.
        String framerate = sharedPreferences.getString(
                "checkpoint_stream_framerate_1", null);
        String quality = sharedPreferences.getString(
                "checkpoint_stream_quality_1", null);
        String threshold = sharedPreferences.getString(
                "checkpoint_stream_threshold_1", null);
        String noise = sharedPreferences.getString(
                "checkpoint_noise_level_1", null);

        if (cameraNum == 2) {
            framerate = sharedPreferences.getString(
                    "checkpoint_stream_framerate_2", null);
            quality = sharedPreferences.getString(
                    "checkpoint_stream_quality_2", null);
            threshold = sharedPreferences.getString(
                    "checkpoint_stream_threshold_2", null);
            noise = sharedPreferences.getString(
                    "checkpoint_noise_level_2", null);
        }

        if (framerate != null) {
            framerateET.setText(framerate);
        }

        if (quality != null) {
            qualityET.setText(quality);
        }

        if (threshold != null) {
            thresholdET.setText(threshold);
        }

        if (noise != null) {
            noiseET.setText(noise);
        }

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        // The title embeds the number as passed; for example, cameraNum 2 gives "CheckPoints
        // Camera 2 Configurations".
        alertDialog.setTitle("CheckPoints Camera " + cameraNum +
                " Configurations");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        // Cancel hides the keyboard while the view is still attached, then closes without
        // committing anything.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //hide the keyboard
                        closeKeyboard(mapView, view);
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Commit");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String opt = null;
                        // Radio-driven values are read for camera 1 and replaced by the camera-2
                        // getters when cameraNum is 2. Resolution uses separate width and height
                        // getters for the second camera.
                        String detectMode = currentCheckPointPrefs
                                .getDetectionCamera1();
                        String marker = currentCheckPointPrefs
                                .getMarkerCamera1();
                        String resolutionWidth = currentCheckPointPrefs
                                .getResolutionWidth();
                        String resolutionHeight = currentCheckPointPrefs
                                .getResolutionHeight();
                        if (cameraNum == 2) {
                            detectMode = currentCheckPointPrefs
                                    .getDetectionCamera2();
                            marker = currentCheckPointPrefs
                                    .getMarkerCamera2();
                            resolutionWidth = currentCheckPointPrefs
                                    .getResolutionWidthTwo();
                            resolutionHeight = currentCheckPointPrefs
                                    .getResolutionHeightTwo();
                        }
                        String framerate = framerateET.getText()
                                .toString();
                        String quality = qualityET.getText().toString();
                        String threshold = thresholdET.getText()
                                .toString();
                        String noise = noiseET.getText().toString();

                        // Only emptiness is checked; frame rate, quality, threshold and noise are
                        // sent exactly as typed, with no numeric range test in this handler.
                        if (framerate.equals("") || quality.equals("") ||
                                threshold.equals("") || noise.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter values for all fields",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        String title = "Reboot Required";
                        String message = "These changes require a board reboot to take affect.\n"
                                +
                                "You will lose connection for a minute while it reboots\n"
                                +
                                "Would you like to reboot now?";
                        // opt names the configuration set passed to commitValues: cam1Configs, or
                        // cam2Configs for camera 2.
                        opt = "cam1Configs";
                        if (cameraNum == 2) {
                            opt = "cam2Configs";
                        }

                        // Eight positional values: frame rate, quality, detection mode, threshold,
                        // noise, marker, resolution width, resolution height. showNetworkDialog
                        // builds its forced camera commits in the same order, so both places must
                        // change together.
                        String[] args = {
                                framerate, quality,
                                detectMode, threshold, noise, marker,
                                resolutionWidth, resolutionHeight
                        };

                        // commitValues is called before the prompt, so answering No still leaves
                        // these values committed.
                        sshUtil.commitValues(opt, args, null);

                        //hide the keyboard
                        closeKeyboard(mapView, view);

                        // The reboot prompt opens after every successful commit, and this dialog
                        // stays open until its rebootCallback closes it.
                        showRebootConfirmDialog(
                                prefContext,
                                resources,
                                sshUtil,
                                callback,
                                rebootCallback,
                                title,
                                message);
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Edits where motion alerts go: the UDP multicast group and port, and the TCP alert port.
     * Three further notification values are read from preferences and sent along unchanged. A
     * reboot prompt follows only when one of the three edited values differs from its stored one.
     */
    public static void showMotionAlertsDialog(final Context pluginContext,
            final Context prefContext,
            final Resources resources,
            final MapView mapView,
            final SharedPreferences sharedPreferences,
            final SSHUtil sshUtil,
            final IRebootCallback callback) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        Objects.requireNonNull(alertDialog.getWindow())
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.motion_alerts_configurations, null);

        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };

        final EditText udpGroupET = view
                .findViewById(R.id.udpGroupValue);

        final EditText udpAlertPortET = view
                .findViewById(R.id.udpPortValue);

        final EditText tcpAlertPortET = view
                .findViewById(R.id.tcpPortValue);

        // Prefill the options that are currently set
        String udpGroup = sharedPreferences.getString(
                "checkpoint_udp_motion_group", null);
        String udpPort = sharedPreferences.getString(
                "checkpoint_udp_motion_port", null);
        String tcpAlertPort = sharedPreferences.getString(
                "checkpoint_tcp_motion_port", null);
        // These three values have no field in the form. They are captured when the dialog opens
        // and placed unchanged in the last three commit positions, null when the key is absent.
        String newNotify1 = sharedPreferences.getString(
                "cp_lte_notification1", null);
        String newNotify2 = sharedPreferences.getString(
                "cp_lte_notification2", null);
        String newNotificationPort = sharedPreferences.getString(
                "cp_notification_port", null);

        // Each stored value prefills its field only when present; absent keys leave the inflated
        // text, and the snapshot then stays null for the change check.
        if (udpGroup != null) {
            udpGroupET.setText(udpGroup);
        }

        if (udpPort != null) {
            udpAlertPortET.setText(udpPort);
        }

        if (tcpAlertPort != null) {
            tcpAlertPortET.setText(tcpAlertPort);
        }

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle("Motion Alert Settings");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //hide the keyboard
                        closeKeyboard(mapView, view);
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Commit");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String opt = null;

                        String newUdpGroup = udpGroupET.getText()
                                .toString();
                        String newUdpPort = udpAlertPortET.getText()
                                .toString();
                        String newTcpAlertPort = tcpAlertPortET
                                .getText().toString();

                        // The group is checked with isValidMulticastIpAddress rather than
                        // isValidIpAddress. The empty test comes first, so the helper never sees
                        // an empty string.
                        if (newUdpGroup.equals("") || !CheckPointUtils
                                .isValidMulticastIpAddress(newUdpGroup)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid UDP Group",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // Both ports go through isValidPort with separate toasts. The order group,
                        // UDP port, TCP port means only the first problem is reported per press.
                        if (newUdpPort.equals("") ||
                                !CheckPointUtils.isValidPort(
                                        newUdpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid UDP Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        if (newTcpAlertPort.equals("") ||
                                !CheckPointUtils.isValidPort(
                                        newTcpAlertPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid TCP Alert Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        boolean needReboot = false;

                        // Example: the group and UDP port unchanged with a new TCP alert port
                        // gives needReboot true, and the dialog stays open for the prompt. If all
                        // three match their stored text, the dialog closes here but the commit is
                        // still sent. A null stored value always counts as changed.
                        if (!newUdpGroup.equals(udpGroup) ||
                                !newUdpPort.equals(udpPort)
                                ||
                                !newTcpAlertPort.equals(tcpAlertPort)) {
                            needReboot = true;
                        } else {
                            alertDialog.dismiss();
                        }

                        String title = "Reboot Required";
                        String message = "These Motion Alert changes require a board reboot to take affect.\n"
                                +
                                "You will lose connection for a minute while it reboots\n"
                                +
                                "Would you like to reboot now?";

                        opt = "motionAlerts";

                        // Six positional values: group, UDP port, TCP alert port, then the two
                        // notification values and the notification port exactly as read when the
                        // dialog opened.
                        String[] args = {
                                newUdpGroup, newUdpPort,
                                newTcpAlertPort, newNotify1, newNotify2,
                                newNotificationPort
                        };

                        sshUtil.commitValues(opt, args, null);

                        //hide the keyboard
                        closeKeyboard(mapView, view);

                        // Without a relevant change, no prompt appears and callback is never told.
                        if (needReboot) {
                            showRebootConfirmDialog(prefContext, resources,
                                    sshUtil,
                                    callback, rebootCallback, title, message);
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Edits the UDP and TCP send intervals, the TCP timeout and the ATAK UDP group and ports.
     * Every successful Commit sends saNetwork with opt2 "atak" and then asks about rebooting;
     * nothing is compared against the stored values.
     */
    public static void showSANetworkDialog(final Context pluginContext,
            final Context prefContext,
            final Resources resources,
            final MapView mapView,
            final SharedPreferences sharedPreferences,
            final SSHUtil sshUtil,
            final IRebootCallback callback) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        Objects.requireNonNull(alertDialog.getWindow())
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.sa_network_settings, null);

        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };

        final EditText udpSleepET = view
                .findViewById(R.id.udpSleepValue);

        final EditText tcpSleepET = view
                .findViewById(R.id.tcpSleepValue);

        final EditText timeoutET = view
                .findViewById(R.id.timeoutValue);

        final EditText atakGroupET = view
                .findViewById(R.id.atakGroupValue);

        final EditText atakUdpPortET = view
                .findViewById(R.id.atakUdpPortValue);

        final EditText atakTcpPortET = view
                .findViewById(R.id.atakTcpPortValue);

        // Prefill the options that are currently set
        String udpSleep = sharedPreferences.getString("cp_udp_interval",
                null);
        String tcpSleep = sharedPreferences.getString("cp_tcp_interval",
                null);
        String timeout = sharedPreferences.getString("cp_timeout", null);
        String atakGroup = sharedPreferences.getString("cp_atak_udp_group",
                null);
        String atakUdpPort = sharedPreferences.getString(
                "cp_atak_udp_port", null);
        String atakTcpPort = sharedPreferences.getString(
                "cp_atak_tcp_port", null);

        // Each stored value prefills its field only when present; absent keys leave the inflated
        // text.
        if (udpSleep != null) {
            udpSleepET.setText(udpSleep);
        }

        if (tcpSleep != null) {
            tcpSleepET.setText(tcpSleep);
        }

        if (timeout != null) {
            timeoutET.setText(timeout);
        }

        if (atakGroup != null) {
            atakGroupET.setText(atakGroup);
        }

        if (atakUdpPort != null) {
            atakUdpPortET.setText(atakUdpPort);
        }

        if (atakTcpPort != null) {
            atakTcpPortET.setText(atakTcpPort);
        }

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle("SA Network Settings");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //hide the keyboard
                        closeKeyboard(mapView, view);
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Commit");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String opt = null;
                        // opt2 is "atak" here, while the other commits in this class pass null.
                        String opt2 = "atak";

                        String newUdpSleep = udpSleepET.getText()
                                .toString();
                        String newTcpSleep = tcpSleepET.getText()
                                .toString();
                        String newTimeout = timeoutET.getText()
                                .toString();
                        String newAtakGroup = atakGroupET.getText()
                                .toString();
                        String newAtakUdpPort = atakUdpPortET
                                .getText().toString();
                        String newAtakTcpPort = atakTcpPortET
                                .getText().toString();

                        // The two intervals and the timeout are only checked for emptiness, so any
                        // non-empty text, numeric or not, is sent.
                        if (newUdpSleep.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter UDP Interval",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        if (newTcpSleep.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter TCP Interval",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        if (newTimeout.equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter TCP Network Timeout",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // The ATAK group must pass the multicast address check, like the
                        // motion-alert group; the two ports follow, each with its own message.
                        if (newAtakGroup.equals("") || !CheckPointUtils
                                .isValidMulticastIpAddress(newAtakGroup)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid ATAK UDP Group",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        if (newAtakUdpPort.equals("") ||
                                !CheckPointUtils.isValidPort(
                                        newAtakUdpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid ATAK UDP Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        if (newAtakTcpPort.equals("") ||
                                !CheckPointUtils.isValidPort(
                                        newAtakTcpPort)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid ATAK TCP Alert Port",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        String title = "Reboot Required";
                        String message = "These SA Network changes require a board reboot to take affect.\n"
                                +
                                "You will lose connection for a minute while it reboots\n"
                                +
                                "Would you like to reboot now?";

                        opt = "saNetwork";

                        // Six positional values in form order: UDP interval, TCP interval,
                        // timeout, ATAK group, ATAK UDP port, ATAK TCP port.
                        String[] args = {
                                newUdpSleep, newTcpSleep,
                                newTimeout, newAtakGroup,
                                newAtakUdpPort, newAtakTcpPort
                        };

                        sshUtil.commitValues(opt, args, opt2);

                        //hide the keyboard
                        closeKeyboard(mapView, view);

                        // The prompt opens after every successful commit, and this dialog closes
                        // only through rebootCallback.
                        showRebootConfirmDialog(prefContext, resources,
                                sshUtil,
                                callback, rebootCallback, title, message);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Edits the board's own network: address, mask, gateway, authoritative DHCP, and which of UDP
     * and TCP is on. The mask can be typed as a prefix length or as a dotted mask, and switching
     * modes converts between the two. Commit derives a DHCP range, a network address and a
     * broadcast address from the address and mask, and commits network. When TCP is on it
     * recommits both cameras, and it always ends at the reboot prompt.
     */
    public static void showNetworkDialog(final Context pluginContext,
            final Context prefContext,
            final Resources resources,
            final MapView mapView,
            final SharedPreferences sharedPreferences,
            final SSHUtil sshUtil,
            final IRebootCallback callback) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        Objects.requireNonNull(alertDialog.getWindow())
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.network_settings, null);

        IRebootCallback rebootCallback = new IRebootCallback() {
            @Override
            public void onRebooting() {
                alertDialog.dismiss();
            }
        };

        final EditText ipAddressET = view
                .findViewById(R.id.ipAddressValue);

        final EditText cidrET = view
                .findViewById(R.id.cidrET);

        final EditText netmaskManualET = view
                .findViewById(R.id.netmaskManualET);

        final EditText gatewayET = view
                .findViewById(R.id.gatewayValue);

        // netmaskInfoText is shown only together with the CIDR field, in slash mode.
        final TextView netmaskInfoText = view
                .findViewById(R.id.netmask_InfoText);

        RadioGroup netMaskOptions = view
                .findViewById(R.id.netmask_options);

        final RadioButton netMaskManual = view
                .findViewById(R.id.netmaskManual);

        // Final because Commit asks which of netMaskSlash and netMaskManual is checked to decide
        // where the mask comes from.
        final RadioButton netMaskSlash = view.findViewById(R.id.netmaskSlash);

        RadioGroup gatewayOptions = view
                .findViewById(R.id.gateway_options);

        RadioButton gatewayOn = view.findViewById(R.id.gateway_on);

        RadioButton gatewayOff = view.findViewById(R.id.gateway_off);

        RadioGroup dhcpGroup = view.findViewById(R.id.dhcp_options);
        RadioButton dhcpOn = view.findViewById(R.id.dhcpOn);
        RadioButton dhcpOff = view.findViewById(R.id.dhcpOff);

        RadioGroup protocolGroup = view.findViewById(R.id.protocol_options);
        RadioButton offProtocolsBtn = view.findViewById(R.id.offProtocols);
        RadioButton udpBtn = view.findViewById(R.id.udp);
        RadioButton tcpBtn = view.findViewById(R.id.tcp);
        RadioButton bothProtocolsBtn = view.findViewById(R.id.bothProtocols);

        // Switching mode hides one mask field, shows the other, carries the current value across,
        // and writes netmask_input_manual at once with a synchronous commit(). Because that write
        // is immediate, the chosen mode is remembered even if the dialog is then cancelled.
        netMaskOptions.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        switch (checkedId) {
                            case R.id.netmaskManual:
                                netmaskInfoText
                                        .setVisibility(View.GONE);
                                cidrET.setVisibility(View.GONE);

                                netmaskManualET.setVisibility(View.VISIBLE);
                                // Convert CIDR to netmask.
                                if (cidrET.getText()
                                        .toString().length() > 0) {
                                    // Only a non-empty CIDR field is converted; an empty one
                                    // leaves whatever the manual field already held.
                                    netmaskManualET
                                            .setText(CheckPointUtils
                                                    .cidrToNetmask(
                                                            cidrET.getText()
                                                                    .toString()));
                                }

                                sharedPreferences.edit()
                                        .putBoolean(
                                                "netmask_input_manual",
                                                true)
                                        .commit();
                                break;
                            case R.id.netmaskSlash:
                                // Hide manual edit text.
                                netmaskManualET
                                        .setVisibility(View.GONE);

                                cidrET.setVisibility(View.VISIBLE);
                                netmaskInfoText
                                        .setVisibility(View.VISIBLE);

                                // Convert netmask to CIDR.
                                if (netmaskManualET
                                        .getText().toString().length() > 2) {
                                    // Manual text of two characters or fewer is not converted,
                                    // leaving the CIDR field as it was.
                                    cidrET.setText(
                                            CheckPointUtils
                                                    .netmaskToCIDR(
                                                            netmaskManualET
                                                                    .getText()
                                                                    .toString()));
                                }
                                sharedPreferences.edit()
                                        .putBoolean(
                                                "netmask_input_manual",
                                                false)
                                        .commit();
                                break;
                        }
                    }
                });

        // Gateway off disables the field but keeps its text. The flag is recorded in
        // currentCheckPointPrefs, not in preferences, and Commit reads it from there.
        gatewayOptions.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        switch (checkedId) {
                            case R.id.gateway_off:
                                gatewayET.setClickable(false);
                                gatewayET.setEnabled(false);
                                currentCheckPointPrefs.setGatewayEnabled(false);
                                break;
                            case R.id.gateway_on:
                                gatewayET.setClickable(true);
                                gatewayET.setEnabled(true);
                                currentCheckPointPrefs.setGatewayEnabled(true);
                                break;
                        }
                    }
                });

        // Authoritative DHCP is stored as "true" or "false"; Commit may still override it to
        // "false" when TCP is on.
        dhcpGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        switch (checkedId) {
                            case R.id.dhcpOff:
                                currentCheckPointPrefs
                                        .setAuthoritativeDHCP("false");
                                break;
                            case R.id.dhcpOn:
                                currentCheckPointPrefs
                                        .setAuthoritativeDHCP("true");
                                break;
                        }
                    }
                });

        protocolGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Each choice stores a two-element array with UDP at index 0 and TCP at
                        // index 1, the order Commit reads back. Example: the TCP button stores
                        // {"false", "true"}, which later forces DHCP off and recommits both
                        // cameras.
                        switch (checkedId) {
                            case R.id.bothProtocols:
                                currentCheckPointPrefs
                                        .setNetworkType(new String[] {
                                                "true",
                                                "true"
                                        });
                                break;
                            case R.id.offProtocols:
                                currentCheckPointPrefs
                                        .setNetworkType(new String[] {
                                                "false",
                                                "false"
                                        });
                                break;
                            case R.id.tcp:
                                currentCheckPointPrefs
                                        .setNetworkType(new String[] {
                                                "false",
                                                "true"
                                        });
                                break;
                            case R.id.udp:
                                currentCheckPointPrefs
                                        .setNetworkType(new String[] {
                                                "true",
                                                "false"
                                        });
                                break;
                        }
                    }
                });

        // Both mode flags default to true, so a board with no stored flags opens in manual mask
        // mode with the gateway enabled.
        boolean isGatewayToggled = sharedPreferences.getBoolean(
                "gateway_input_toggle", true);
        boolean isNetmaskManual = sharedPreferences.getBoolean(
                "netmask_input_manual", true);
        String authDHCP = sharedPreferences.getString(
                "checkpoint_authoritative_dhcp", null);
        String udp = sharedPreferences.getString("cp_multicast", null);
        String tcp = sharedPreferences.getString("cp_unicast", null);

        // Logs the stored flags at debug level before they are applied to the radios.
        Log.d(TAG, "PREFERENCES Gateway Toggle: "
                + isGatewayToggled
                + " Netmask Manual: " + isNetmaskManual
                + " AuthDHCP: " + authDHCP);

        // The listeners above are already in place, so these setChecked calls run them. Mask field
        // visibility, the netmask_input_manual write and the shared gateway flag are all set as a
        // side effect of prefill.
        if (isNetmaskManual) {
            netMaskManual.setChecked(true);
        } else {
            netMaskSlash
                    .setChecked(true);
        }

        if (isGatewayToggled) {
            gatewayOn.setChecked(true);
        } else {
            gatewayOff.setChecked(true);
        }

        // A protocol button is checked only when both cp_multicast and cp_unicast are present and
        // each is exactly "true" or "false". Otherwise Commit uses the network type already held
        // in currentCheckPointPrefs.
        if (udp != null && tcp != null) {
            if (udp.equals("false") && tcp.equals("false")) {
                offProtocolsBtn.setChecked(true);
            }
            if (udp.equals("true") && tcp.equals("false")) {
                udpBtn.setChecked(true);
            }
            if (udp.equals("false") && tcp.equals("true")) {
                tcpBtn.setChecked(true);
            }
            if (udp.equals("true") && tcp.equals("true")) {
                bothProtocolsBtn.setChecked(true);
            }
        }

        if (authDHCP != null) {
            if (authDHCP.equals("true")) {
                dhcpOn.setChecked(true);
            } else if (authDHCP.equals("false")) {
                dhcpOff.setChecked(true);
            }
        }

        // Prefill the options that are currently set
        String ipAddress = sharedPreferences.getString("cp_board_ip",
                null);
        // The mask is stored in dotted form and shown in both fields, converted to a prefix length
        // for slash mode. The mode buttons were checked earlier, so their conversion step ran on
        // the fields as inflated, and the stored mask is written only here.
        String netmask = sharedPreferences.getString("checkpoint_netmask",
                null);
        String gateway = sharedPreferences.getString("cp_gateway", null);

        if (ipAddress != null) {
            ipAddressET.setText(ipAddress);
        }

        if (netmask != null) {
            cidrET.setText(CheckPointUtils.netmaskToCIDR(netmask));
            netmaskManualET.setText(netmask);
        }

        if (gateway != null) {
            gatewayET.setText(gateway);
        }

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle("Network Settings");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //hide the keyboard
                        closeKeyboard(mapView, view);
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Commit");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // opt starts null and is set to network only after every check passes.
                        String opt = null;
                        // Index 0 is UDP and index 1 is TCP, matching the arrays the protocol
                        // listener stores.
                        String udp = currentCheckPointPrefs
                                .getNetworkType()[0];
                        String tcp = currentCheckPointPrefs
                                .getNetworkType()[1];
                        String dhcp = currentCheckPointPrefs
                                .getAuthoritativeDHCP();
                        String newIpAddress = ipAddressET.getText()
                                .toString();
                        String cidr = cidrET.getText().toString();
                        String newNetmask = "";
                        String newGateway = gatewayET.getText()
                                .toString();
                        boolean gatewayToggledBool = currentCheckPointPrefs
                                .isGatewayEnabled();

                        // Example: with TCP or both protocols chosen, dhcp becomes "false" even if
                        // the DHCP radio says on. With UDP only or neither protocol, the radio's
                        // value is sent.
                        if (tcp.equals("true")) {
                            dhcp = "false";
                        }

                        // The gateway flag is sent as text, "true" or "false", in the last
                        // argument position.
                        String gatewayToggled;
                        if (gatewayToggledBool) {
                            gatewayToggled = "true";
                        } else {
                            gatewayToggled = "false";
                        }

                        // The mask comes from whichever field the checked mode shows. In slash
                        // mode, the prefix length is first converted with cidrToNetmask, so both
                        // modes feed the same dotted-mask slot.
                        if (netMaskSlash.isChecked()) {
                            newNetmask = CheckPointUtils
                                    .cidrToNetmask(cidr);
                        } else if (netMaskManual.isChecked()) {
                            newNetmask = netmaskManualET.getText()
                                    .toString();
                        } else {
                            Log.w(TAG, "No option selected");
                        }

                        // Address, mask and gateway are checked in that order; the first failure
                        // toasts and keeps the dialog open.
                        if (newIpAddress.equals("") || !CheckPointUtils
                                .isValidIpAddress(newIpAddress)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid IP Address",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // An empty mask stops the commit here with a toast. This covers an empty
                        // CIDR field in slash mode and the case where no mode is selected. The mask
                        // sent, from either mode, must match a CIDR of 8 to 24.
                        if (newNetmask.equals("") || !CheckPointUtils
                                .isValidCIDR(CheckPointUtils.netmaskToCIDR(newNetmask))) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid CIDR",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // The gateway is validated even when the gateway is toggled off, so a
                        // disabled field must still hold a valid address before Commit goes
                        // through.
                        if (newGateway.equals("") || !CheckPointUtils
                                .isValidIpAddress(newGateway)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter Valid Gateway IP",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // The DHCP range is derived from the address alone; the first two entries
                        // go into the arguments as dhcpRange1 and dhcpRange2.
                        String[] dhcpRanges = CheckPointUtils.getDHCPRange(
                                newIpAddress);
                        String dhcpRange1 = dhcpRanges[0];
                        String dhcpRange2 = dhcpRanges[1];

                        // split takes a regular expression, so the dot is escaped; an unescaped
                        // "." would match every character and leave an empty array. A four-part
                        // dotted address or mask becomes a four-element array of octet strings for
                        // both helpers.
                        String subnet = CheckPointUtils.getNetworkAddress(
                                newIpAddress.split("\\."),
                                newNetmask.split("\\."));
                        String broadcast = CheckPointUtils
                                .getBroadcastAddress(newIpAddress.split("\\."),
                                        newNetmask.split("\\."));

                        String title = "Reboot Required";
                        String message = "These Network changes require a board reboot to take affect.\n"
                                +
                                "You will lose connection for a minute while it reboots\n"
                                +
                                "Would you like to reboot now?";

                        opt = "network";

                        // Eleven positional values: address, mask, DHCP flag, UDP, TCP, gateway,
                        // network address, broadcast address, the two DHCP range entries, and the
                        // gateway flag.
                        String[] args = {
                                newIpAddress, newNetmask, dhcp,
                                udp, tcp, newGateway,
                                subnet, broadcast, dhcpRange1,
                                dhcpRange2, gatewayToggled
                        };

                        sshUtil.commitValues(opt, args, null);

                        // With TCP enabled, both cameras are recommitted at 5 fps and quality 70
                        if (tcp.equals("true")) {
                            // The message is replaced so the reboot prompt also warns about the
                            // forced camera settings.
                            message = "These Network changes require a board reboot to take affect.\n"
                                    +
                                    "Framerate will automatically be set to 5 fps and Quality will be set to 70 for both cameras.\n"
                                    +
                                    "You will lose connection for a minute while it reboots\n"
                                    +
                                    "Would you like to reboot now?";
                            String framerate = "5";
                            String quality = "70";
                            // Apart from the fixed frame rate and quality, each camera's values
                            // are the stored ones read at press time, null when a key is absent.
                            // The recommit therefore resends the last stored detection, threshold,
                            // noise and marker.
                            String detection1 = sharedPreferences
                                    .getString(
                                            "checkpoint_motion_detection_1",
                                            null);
                            String threshold1 = sharedPreferences
                                    .getString(
                                            "checkpoint_stream_threshold_1",
                                            null);
                            String noise1 = sharedPreferences
                                    .getString(
                                            "checkpoint_noise_level_1",
                                            null);
                            String marker1 = sharedPreferences
                                    .getString(
                                            "checkpoint_motion_marker_1",
                                            null);

                            String detection2 = sharedPreferences
                                    .getString(
                                            "checkpoint_motion_detection_2",
                                            null);
                            String threshold2 = sharedPreferences
                                    .getString(
                                            "checkpoint_stream_threshold_2",
                                            null);
                            String noise2 = sharedPreferences
                                    .getString(
                                            "checkpoint_noise_level_2",
                                            null);
                            String marker2 = sharedPreferences
                                    .getString(
                                            "checkpoint_motion_marker_2",
                                            null);

                            // Resolution falls back to the literal default texts when unset, and
                            // those texts are then sent as width and height.
                            String resolutionHeight1 = sharedPreferences
                                    .getString("res_height",
                                            "res_height_value");
                            String resolutionWidth1 = sharedPreferences
                                    .getString("res_width",
                                            "res_width_value");
                            String resolutionHeight2 = sharedPreferences
                                    .getString(
                                            "res_height_two",
                                            "res_height_two_value");
                            String resolutionWidth2 = sharedPreferences
                                    .getString("res_width_two",
                                            "res_width_two_value");

                            // Both arrays follow the eight-position order used by
                            // showCameraConfigsDialog.
                            String[] cam1Args = {
                                    framerate, quality,
                                    detection1,
                                    threshold1, noise1, marker1,
                                    resolutionWidth1, resolutionHeight1
                            };

                            String[] cam2Args = {
                                    framerate, quality,
                                    detection2,
                                    threshold2, noise2, marker2,
                                    resolutionWidth2, resolutionHeight2
                            };

                            // Three commits go out in order, network, then cam1Configs, then
                            // cam2Configs, all before the single reboot prompt.
                            opt = "cam1Configs";
                            sshUtil.commitValues(opt, cam1Args, null);
                            opt = "cam2Configs";
                            sshUtil.commitValues(opt, cam2Args, null);
                        }

                        //hide the keyboard
                        closeKeyboard(mapView, view);

                        // Every successful Commit here ends at the reboot prompt, carrying the
                        // camera warning when TCP is on.
                        showRebootConfirmDialog(prefContext, resources,
                                sshUtil,
                                callback, rebootCallback, title, message);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Asks whether to reboot the board now. rebootCallback closes the
     * settings dialog which opened this one, and it runs on either answer. callback belongs to the
     * caller and runs only after the reboot command has been sent.
     */
    public static void showRebootConfirmDialog(Context prefContext,
            Resources resources, final SSHUtil sshUtil,
            final IRebootCallback callback, final IRebootCallback rebootCallback,
            String title, String message) {

        // Not cancellable, so back presses and outside touches are ignored and the settings dialog
        // behind it closes only through the buttons below.
        AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        // No closes the prompt first, then the settings dialog. The caller's callback is not told,
        // and values already passed to commitValues stay committed.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        rebootCallback.onRebooting();
                    }
                });
        // Yes sends the reboot, then notifies the caller, then closes the settings dialog. The
        // prompt itself closes afterwards because this is a DialogInterface listener. If
        // sendRebootCommand throws an unchecked exception, neither callback runs.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //SSH to board and send reboot command
                        sshUtil.sendRebootCommand();

                        callback.onRebooting();
                        rebootCallback.onRebooting();
                    }
                });

        alertDialog.show();
    }

    /**
     * Shows the TCP alert addresses held by the last connected board and lets the user add or
     * remove entries locally. Nothing is sent until Commit is confirmed, which hands the adapter's
     * whole list to sshUtil.setTCPIpAddresses. Cancel asks for confirmation and discards the local
     * edits. Without a lastIpAddress preference, the list is never fetched and the progress bar
     * stays.
     */
    public static void showTCPAddresses(final Context pluginContext,
            final Context prefContext,
            final Resources resources,
            final MapView mapView,
            final SharedPreferences sharedPreferences,
            final SSHUtil sshUtil) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.tcp_addresses_dialog, null);

        // The adapter holds the working copy of the list; deleting, adding and committing all act
        // on it. It is attached to the ListView only once addresses arrive.
        final TCPAddressAdapter addressAdapter = new TCPAddressAdapter(
                LayoutInflater.from(pluginContext), sharedPreferences,
                resources);
        final ProgressBar progressBar = view
                .findViewById(R.id.tcp_address_progressbar);
        final ListView listView = view
                .findViewById(R.id.tcp_address_listview);
        final Button deleteAllTCP = view
                .findViewById(R.id.tcpDeleteAllBtn);
        final Button addTCP = view
                .findViewById(R.id.tcpAddBtn);

        // Receives the result of the fetch started at the end of this method. The view work is
        // posted to mapView so it runs on the UI thread whichever thread delivers the list.
        ITCPListCallback callback = new ITCPListCallback() {
            @Override
            public void onTCPAddressesFound(
                    final ArrayList<String> ipAddresses) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // Delete-all and Add are enabled here, once the fetch has answered; if it
                        // never answers, they keep the state the layout gave them.
                        deleteAllTCP.setEnabled(true);
                        addTCP.setEnabled(true);

                        // The fetched addresses are handed to the adapter before it is attached,
                        // so the list appears already filled.
                        addressAdapter.addTCPAddresses(ipAddresses);
                        listView.setAdapter(addressAdapter);
                    }
                });
            }
        };

        /*
         * DELETE ALL click listener
         */

        deleteAllTCP.setOnClickListener(new View.OnClickListener() {
            // Delete-all opens its own confirmation. Removing clears only the adapter, and the
            // board's list is untouched until Commit is confirmed, which is why the message offers
            // Cancel as undo.
            @Override
            public void onClick(View v) {
                final AlertDialog deleteAlertDialog = new AlertDialog.Builder(
                        prefContext)
                                .create();
                deleteAlertDialog.setTitle("REMOVE All");
                deleteAlertDialog
                        .setMessage(
                                "Are you sure you want to remove all TCP IP Addresses?\n\n"
                                        +
                                        "You can undo this action by canceling instead of committing.");
                deleteAlertDialog
                        .setIcon(
                                R.drawable.checkpoints_white_alpha_80_80);
                deleteAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        "CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                deleteAlertDialog.dismiss();
                            }
                        });
                deleteAlertDialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        "REMOVE ALL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The confirmation closes itself after this call because it is a
                                // DialogInterface listener.
                                addressAdapter.deleteAllTCPAddresses();
                            }
                        });
                deleteAlertDialog.show();
            }
        });

        /*
         * TCP ADD listener
         */

        addTCP.setOnClickListener(new View.OnClickListener() {
            // Add opens the address form. The address it returns is added to the adapter, and a
            // null one is ignored.
            @Override
            public void onClick(View v) {
                ITCPCallback addIpAddressCallback = new ITCPCallback() {
                    @Override
                    public void onAddAddress(String ipAddress) {
                        if (ipAddress != null) {
                            addressAdapter.addTCPAddress(ipAddress);
                        }
                    }
                };

                showAddTCPIpAddressDialog(pluginContext, prefContext,
                        resources,
                        mapView, addIpAddressCallback);
            }
        });

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle("TCP Alert IP Addresses");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        // Both placeholders only create the buttons; onShow replaces their click handlers so
        // neither closes the dialog without a second confirmation.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Commit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        /*
         * COMMIT and CANCEL button click listeners
         */

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Commit");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit asks again before anything is sent; BACK returns to the list with
                        // its edits intact.
                        final AlertDialog confirmCommitAlertDialog = new AlertDialog.Builder(
                                prefContext)
                                        .create();

                        confirmCommitAlertDialog.setTitle("Confirm COMMIT");
                        confirmCommitAlertDialog
                                .setMessage(
                                        "Are you sure you want to commit your changes?");
                        confirmCommitAlertDialog
                                .setIcon(
                                        R.drawable.checkpoints_white_alpha_80_80);
                        confirmCommitAlertDialog.setButton(
                                AlertDialog.BUTTON_NEGATIVE,
                                "BACK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });

                        confirmCommitAlertDialog.setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                "CONFIRM COMMIT",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // lastIpAddress is read again at confirm time. When it is
                                        // absent, nothing is sent, yet the list dialog still
                                        // closes and the local edits are lost.
                                        String connectionIpAddress = sharedPreferences
                                                .getString("lastIpAddress",
                                                        null);
                                        if (connectionIpAddress != null) {
                                            // Push the local list of IP addresses to the last connected board
                                            sshUtil.setTCPIpAddresses(
                                                    addressAdapter
                                                            .getTCPAddresses(),
                                                    connectionIpAddress);
                                        }
                                        alertDialog.dismiss();
                                    }
                                });

                        confirmCommitAlertDialog.show();
                    }
                });

                // Cancel is overridden too, so even discarding needs a confirmation; CONFIRM
                // CANCEL closes the list dialog and drops every local change.
                Button negativeButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setText("Cancel");
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog cancelAlertDialog = new AlertDialog.Builder(
                                prefContext)
                                        .create();

                        cancelAlertDialog.setTitle("Confirm CANCEL");
                        cancelAlertDialog
                                .setMessage(
                                        "Are you sure you want to cancel your changes?");
                        cancelAlertDialog
                                .setIcon(
                                        R.drawable.checkpoints_white_alpha_80_80);
                        cancelAlertDialog.setButton(
                                AlertDialog.BUTTON_NEGATIVE,
                                "BACK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });

                        cancelAlertDialog.setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                "CONFIRM CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        alertDialog.dismiss();
                                    }
                                });

                        cancelAlertDialog.show();
                    }
                });
            }
        });

        // The dialog is shown before the fetch starts, so the user sees the progress bar while
        // sshUtil looks up the addresses.
        alertDialog.show();

        String connectionIpAddress = sharedPreferences.getString(
                "lastIpAddress",
                null);
        // The fetch targets the board stored as lastIpAddress, and the commit path reads the same
        // key, so both reach the same board unless the preference changes in between.
        if (connectionIpAddress != null) {
            sshUtil.getTCPIpAddresses(callback, connectionIpAddress);
        }
    }

    /**
     * Asks for one TCP alert address and hands it to callback only after it passes validation;
     * Cancel closes without calling callback.
     */
    public static void showAddTCPIpAddressDialog(final Context pluginContext,
            final Context prefContext,
            final Resources resources,
            final MapView mapView,
            final ITCPCallback callback) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        LayoutInflater inflater = LayoutInflater.from(pluginContext);
        View view = inflater
                .inflate(R.layout.add_tcp_ip_address_dialog, null);

        final EditText addIPAddressET = view
                .findViewById(R.id.tcpIpAddressET);

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle("TCP Alert IP Address");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Confirm");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newIpAddress = addIPAddressET.getText()
                                .toString();
                        // getText().toString() does not return null, so the empty test decides the
                        // first branch; a non-empty value then goes through isValidIpAddress.
                        if (newIpAddress == null || newIpAddress
                                .equals("")) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter a TCP IP address to receive alerts.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        } else if (!CheckPointUtils
                                .isValidIpAddress(newIpAddress)) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mapView.getContext(),
                                            "Enter a valid TCP IP Address",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // The form closes before callback runs, so whatever the callback updates
                        // happens with this form already gone.
                        dialog.dismiss();

                        // Pass the changes to the callback
                        callback.onAddAddress(newIpAddress);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Confirms a factory reset and sends it through sshUtil. It inflates its layout through the
     * context argument rather than a plugin context, and it offers no reboot prompt or callback.
     */
    public static void showFactoryDefaultDialog(Context context,
            Context prefContext,
            Resources resources,
            final SSHUtil sshUtil) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                prefContext)
                        .create();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.factory_defaults_dialog, null);

        BitmapDrawable drawable = new BitmapDrawable(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.checkpoints_white_alpha_80_80));

        alertDialog.setTitle("Reset Board to Factory Defaults");
        alertDialog.setView(view);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setText("Confirm");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An IOException is only logged at debug level. The user sees no message,
                        // and the dialog closes the same way as after a successful send.
                        try {
                            sshUtil.sendFactoryDefaults();
                        } catch (IOException e) {
                            Log.d(TAG,
                                    "Issue sendFactoryDefaults(): " + e);
                        }

                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Hides the soft keyboard for the window that holds view, using the input service from the map
     * view's context. Hiding is skipped when the service lookup returns null.
     */
    private static void closeKeyboard(MapView mapView, View view) {
        InputMethodManager imm = (InputMethodManager) mapView
                .getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
