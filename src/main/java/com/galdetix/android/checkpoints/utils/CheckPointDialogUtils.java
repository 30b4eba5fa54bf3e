/*
 * Builds and shows every modal dialog the plugin uses: feed selection and deletion, manual feed
 * entry, camera, motion-alert, playback and compression settings, directory clearing, board
 * configuration warning, audio file choice, the about text and the two PDF guides. Most methods
 * wrap their work in mapView.post so the dialog is built and shown on the map view's UI thread
 * whatever thread calls them; the non-posting ones must be called from that thread. Settings
 * dialogs read their current values from SharedPreferences, validate the entries when Confirm is
 * pressed, commit the new strings and then call the caller's IOnPreferenceChangedCallback. Feed
 * dialogs share state through the SensorMetaDataManager singleton. The feed list registers a
 * change listener there and removes it when the dialog closes, and the manual entry dialog adds
 * its entries there.
 */
package com.galdetix.android.checkpoints.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.galdetix.android.checkpoints.adapters.AudioFilesAdapter;
import com.galdetix.android.checkpoints.adapters.FeedAdapter;
import com.galdetix.android.checkpoints.adapters.ISelectedAudioFile;
import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.objects.ConfigurationAlertDialogBuilder;
import com.galdetix.android.checkpoints.objects.IOnFeedDataSetChanged;
import com.galdetix.android.checkpoints.objects.IOnPreferenceChangedCallback;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.ui.IChangeStreamCallback;
import com.galdetix.android.checkpoints.utils.ssh.SSHUtil;
import com.galdetix.android.maps.MapView;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * Holds no instance state. Every method is static and creates a new AlertDialog on each call, so
 * two calls give two independent dialogs with separate views and listeners.
 */
public class CheckPointDialogUtils
{
    private static final String TAG = "CheckPointDialogUtils";

    /**
     * Asks for confirmation before removing one feed from the manager. The message names the feed
     * by its callsign, address and port, so the user can tell apart feeds that share a callsign.
     */
    public static void showCheckPointsFeedsDeleteDialog(final MapView mapView,
                                                        final Resources resources,
                                                        SensorMetaData sensorToDelete)
    {
        // Posting defers the build to the map view's thread, so this method can be called from a
        // background thread without touching views off the UI thread.
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                alertDialog.setTitle("Delete CheckPoints Feed");
                // The message is plain string concatenation of the three getters. A null from any
                // of them would show as the text "null" rather than throw.
                alertDialog.setMessage("Are you sure you want to delete: "+sensorToDelete.getContactCallsign()+" ("+sensorToDelete.getVideoAddress()+":"+sensorToDelete.getVideoPort()+")?");
                alertDialog.setIcon(alertDialogIcon);
                // With cancel disabled, the back key and a touch outside don't close the dialog,
                // so the user has to choose one of the two buttons.
                alertDialog.setCancelable(false);
                // The positive slot carries the Cancel label and only closes the dialog. The
                // deletion is bound to the negative slot below.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // The button slot decides where the button sits in the dialog. Here it runs the
                // deletion, although it is not the positive button.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The UID is read from the captured sensorToDelete at click time, and the
                        // manager removes the entry by that UID. The dialog is dismissed only
                        // after the delete call returns.
                        SensorMetaDataManager.getInstance().deleteSensorByUID(sensorToDelete.getSensorUID());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Shows the list of known feeds for camera 1 or camera 2, according to isCam1. A feed chosen
     * in the adapter forwards to callback and closes the dialog. While the dialog is open, manager
     * changes refresh the list, and Hand Jam opens manual entry and then rebuilds this dialog.
     */
    public static void showCheckPointsFeeds(final Context pluginContext, final MapView mapView, final Resources resources,
                                            final SharedPreferences sharedPreferences,
                                            final IChangeStreamCallback callback, final boolean isCam1)
    {
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog window uses the map view's context, while the layout is inflated from
                // pluginContext, which is the context paired with this plugin's R ids.
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                View view = LayoutInflater.from(pluginContext).inflate(R.layout.feeds_dialog, null);

                // Get the ListView and hook up its corresponding adapter
                ListView feedsListView = view.findViewById(R.id.cam1_feedsLV);
                // The id suggests a text view, but this view is a ProgressBar. It stands in for
                // the list while the manager has no sensors.
                final ProgressBar noFeedsView = view.findViewById(R.id.cam1_noFeedsTV);

                // Show the progress indicator until a feed is available
                if(SensorMetaDataManager.getInstance().getCurrentSensors().isEmpty())
                {
                    feedsListView.setVisibility(View.GONE);
                    noFeedsView.setVisibility(View.VISIBLE);
                }
                else
                {
                    feedsListView.setVisibility(View.VISIBLE);
                    noFeedsView.setVisibility(View.GONE);
                }

                // Wraps the caller's callback so that a stream change picked in the adapter also
                // closes this dialog. The caller is told first and the dialog is dismissed
                // afterwards.
                IChangeStreamCallback iChangeStreamCallback = new IChangeStreamCallback()
                {
                    @Override
                    public void onChangeStreamCallback()
                    {
                        callback.onChangeStreamCallback();

                        // Dismissing here fires the dismiss listener, which removes the feed
                        // change listener from the manager.
                        alertDialog.dismiss();
                    }

                    // Sensor selection events are ignored here. Only a stream change closes the
                    // dialog.
                    @Override
                    public void onSensorSelected(SensorMetaData sensorMetaData)
                    {

                    }
                };

                // The adapter gets the wrapped callback, not the caller's, so the dialog can close
                // itself. It also gets the manager's current sensor list at build time. The
                // boolean false and isCam1 are passed through unchanged.
                final FeedAdapter feedAdapter = new FeedAdapter((LayoutInflater.from(pluginContext)), pluginContext, mapView, resources,
                        sharedPreferences, iChangeStreamCallback, SensorMetaDataManager.getInstance().getCurrentSensors(),
                        false, isCam1);

                feedsListView.setAdapter(feedAdapter);

                // Runs when the manager reports that its feed set changed. It refreshes the
                // adapter and swaps between list and progress bar, using the same empty test as at
                // build time.
                IOnFeedDataSetChanged onFeedDataSetChanged = new IOnFeedDataSetChanged()
                {
                    @Override
                    public void onFeedDataSetChanged()
                    {
                        // Posted because the manager may report changes from any thread, and
                        // adapter and visibility updates must run on the view's thread.
                        mapView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The adapter is told first, and then the empty check reads the
                                // manager again. For example, with zero sensors before and one
                                // after, the list becomes visible and the progress bar is hidden.
                                feedAdapter.notifyDataSetChanged();

                                // If there's no feeds yet
                                if(SensorMetaDataManager.getInstance().getCurrentSensors().isEmpty())
                                {
                                    feedsListView.setVisibility(View.GONE);
                                    noFeedsView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    feedsListView.setVisibility(View.VISIBLE);
                                    noFeedsView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };

                // The listener holds references to this dialog's views. It is removed again
                // whenever the dialog closes: on Cancel, a chosen feed or a hand jam.
                SensorMetaDataManager.getInstance().registerFeedDataSetChangedListener(onFeedDataSetChanged);
                // Every way of closing the dialog passes through this listener, so the manager
                // never keeps a listener that points at views of a closed dialog.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        SensorMetaDataManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });

                // isCam1 chooses only the title here. The same flag also reaches the adapter.
                if(isCam1)
                {
                    alertDialog.setTitle("Select CheckPoints Camera 1 Feed");
                }
                else
                {
                    alertDialog.setTitle("Select CheckPoints Camera 2 Feed");
                }
                // The inflated layout replaces the plain message body, so the list and progress
                // bar fill the dialog.
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                // With cancel disabled, only Cancel, a chosen feed or a hand jam closes the
                // dialog.
                alertDialog.setCancelable(false);
                // Dismiss already triggers the dismiss listener's unregister. The explicit call
                // that follows repeats the same removal.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        SensorMetaDataManager.getInstance().unregisterFeedDataSetChangedListener(onFeedDataSetChanged);
                    }
                });
                // This listener is empty, but passing it makes the dialog create the negative
                // button, which onShow looks up and rewires.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Hand Jam", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                // getButton returns the dialog's buttons only after the dialog is shown, so the
                // Hand Jam behaviour is attached here. A View.OnClickListener set directly on the
                // button replaces the dialog's own handler, so pressing Hand Jam leaves this
                // dialog open.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button hand_jamBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        // The label is set again on the real button that is now in place.
                        hand_jamBtn.setText("Hand Jam");
                        hand_jamBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Runs only after manual entry has added its feeds. This dialog is
                                // then replaced with a fresh one, so the list is rebuilt from the
                                // manager's updated sensors.
                                IOnPreferenceChangedCallback onPreferenceChangedCallback = new IOnPreferenceChangedCallback()
                                {
                                    @Override
                                    public void onPreferenceChanged()
                                    {
                                        // Dismissing first removes this dialog's listener. The
                                        // recursive call then posts a new dialog with its own
                                        // adapter and its own registered listener, so only one
                                        // feeds dialog stays open.
                                        alertDialog.dismiss();

                                        showCheckPointsFeeds(pluginContext, mapView, resources, sharedPreferences, callback, isCam1);
                                    }
                                };
                                // The manual entry dialog is posted on top of this one. If it is
                                // cancelled, this feeds dialog stays open unchanged.
                                showHandJamCheckPointsFeedDialog(pluginContext, mapView, resources, sharedPreferences, onPreferenceChangedCallback);
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Collects two camera names, one shared IP address and one port per camera. On a valid Confirm
     * it adds two hand-jammed SensorMetaData entries to the manager and then calls callback.
     * Unlike camera setup, it reads no preferences, so every field starts as the layout defines
     * it.
     */
    public static void showHandJamCheckPointsFeedDialog(final Context pluginContext, final MapView mapView, final Resources resources,
                                                        final SharedPreferences sharedPreferences, final IOnPreferenceChangedCallback callback)
    {
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                // Reuses the camera setup layout, so the field ids match showCameraSetupView. The
                // values go to the manager instead of to SharedPreferences.
                View view = LayoutInflater.from(pluginContext).inflate(R.layout.streams_settings_dialog, null);

                final EditText camera1NameET = view.findViewById(R.id.camera1NameET);
                final EditText camera2NameET = view.findViewById(R.id.camera2NameET);
                final EditText urlET = view.findViewById(R.id.url1);
                final EditText cam1PortET = view.findViewById(R.id.port1);
                final EditText cam2PortET = view.findViewById(R.id.port2);

                alertDialog.setTitle("Hand Jam Feed Setup");
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                alertDialog.setCancelable(false);
                // The negative slot only closes the dialog. No entries are added and callback is
                // not called.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // This placeholder makes the dialog create the positive button. The real handler
                // is attached in onShow so that failed validation does not close the dialog.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {

                        Button positive_button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        positive_button.setText("Confirm");
                        // Setting the button's own click listener keeps the dialog open after a
                        // failed check. Only the success path calls dismiss.
                        positive_button.setOnClickListener(new View.OnClickListener()
                        {


                            @Override
                            public void onClick(View view)
                            {
                                // The fields are read once per click, so each Confirm press checks
                                // the current text.
                                String cameraName1 = camera1NameET.getText().toString();
                                String cameraName2 = camera2NameET.getText().toString();
                                String ipAddress = urlET.getText().toString();
                                String camera1Port = cam1PortET.getText().toString();
                                String camera2Port = cam2PortET.getText().toString();

                                // Checks run in a fixed order and stop at the first failure, which
                                // gets its own toast. For example, with both names blank only the
                                // camera 1 toast appears, and filling that name in brings up the
                                // camera 2 toast on the next press.
                                if(cameraName1.equals(""))
                                {
                                    // The click already runs on the UI thread. Posting queues the
                                    // toast on the map view's thread, as the rest of this class
                                    // does.
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter the name of Camera 1.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(cameraName2.equals(""))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter the name of Camera 2.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(!ipAddress.equals("") && CheckPointUtils.isValidIpAddress(ipAddress))
                                {
                                    // Reached only when both names are set and the shared address
                                    // is non-empty and accepted by isValidIpAddress. The ports are
                                    // then checked in order, camera 1 first.
                                    if(!camera1Port.equals("") && CheckPointUtils.isValidPort(camera1Port))
                                    {
                                        if(!camera2Port.equals("") && CheckPointUtils.isValidPort(camera2Port))
                                        {
                                            // The dialog closes before the entries are added, so
                                            // callback's handler runs with this dialog already
                                            // gone.
                                            alertDialog.dismiss();

                                            // Both entries share the address and differ in name
                                            // and port. Each one takes its own
                                            // System.currentTimeMillis reading, so the two
                                            // timestamps can differ by a few milliseconds.
                                            SensorMetaData sensorMetaData = new SensorMetaData(cameraName1, ipAddress, camera1Port,
                                                    System.currentTimeMillis());

                                            // Camera 1 is added before camera 2, so any listener
                                            // the manager notifies sees them arrive in that order.
                                            SensorMetaDataManager.getInstance().addHandJam(sensorMetaData);

                                            SensorMetaData sensorMetaData2 = new SensorMetaData(cameraName2, ipAddress, camera2Port,
                                                    System.currentTimeMillis());

                                            SensorMetaDataManager.getInstance().addHandJam(sensorMetaData2);

                                            // Called once, after both entries are added. In
                                            // showCheckPointsFeeds this callback closes and
                                            // rebuilds the feeds dialog.
                                            callback.onPreferenceChanged();
                                        }
                                        else
                                        {
                                            mapView.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Reached when the name, address and camera 1 port
                                                    // checks passed and the camera 2 port is blank or
                                                    // rejected.
                                                    Toast.makeText(mapView.getContext(), "Enter a valid Port for Camera 2.",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        mapView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(mapView.getContext(), "Enter a valid Port for Camera 1.",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                else
                                {
                                    // Covers both a blank address and one that isValidIpAddress
                                    // rejects, so the two cases share this message.
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid IP Address.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                // Showing the dialog fires the OnShowListener above, which swaps in the validating
                // Confirm handler.
                alertDialog.show();
            }
        });
    }

    /***
     * Show this view for deleting the contents of the CheckPoints directories
     * @param context
     * @param mapView
     * @param resources
     */
    public static void showClearDirectoriesView(final Context context,  final MapView mapView, final Resources resources)
    {
        // Posting lets this be called from any thread. The dialog is built on the map view's
        // thread.
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Unlike most dialogs here, both the window and the inflated layout use the single
                // context argument.
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                View view = LayoutInflater.from(context).inflate(R.layout.clear_directories_dialog, null);

                final CheckBox audioCheckbox = view.findViewById(R.id.audioDirectoryCheckBox);
                final CheckBox videoCheckbox = view.findViewById(R.id.videoDirectoryCheckBox);
                final CheckBox snapshotCheckBox = view.findViewById(R.id.snapShotDirectoryCheckBox);
                final CheckBox crashLogCheckBox = view.findViewById(R.id.crashLogDirectoryCheckBox);

                final Switch switch1 = view.findViewById(R.id.switch1);
                final Switch switch2 = view.findViewById(R.id.switch2);
                // This button lives inside the layout, not in a dialog button slot. Its visibility
                // is driven by the two switches below.
                final Button confirmButton = view.findViewById(R.id.confirmButton);

                // Deletes the contents of each checked directory and then rebuilds the directory
                // structure. The dialog is dismissed before the deletions start.
                confirmButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();

                        // Each checkbox is tested on its own. For example, with audio and video
                        // checked, only those two directories are deleted, and the snapshot and
                        // crash directories are left untouched.
                        if(audioCheckbox.isChecked())
                        {
                            CheckPointUtils.recursiveDelete(CheckPointUtils.getAudioAlertFilesDir());
                        }
                        if(videoCheckbox.isChecked())
                        {
                            CheckPointUtils.recursiveDelete(CheckPointUtils.getVideoRecordingsDir());
                        }
                        if(snapshotCheckBox.isChecked())
                        {
                            CheckPointUtils.recursiveDelete(CheckPointUtils.getSnapShotDir());
                        }
                        if(crashLogCheckBox.isChecked())
                        {
                            CheckPointUtils.recursiveDelete(CheckPointUtils.getCrashDir());
                        }

                        // After deleting the contents, recreate the directory structure
                        CheckPointUtils.recreateDirectoryStructure();
                    }
                });

                // The confirm button is only shown while both switches are on
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
                {
                    // One listener serves both switches. It ignores its arguments and reads the
                    // current state of both, so the order in which they are toggled makes no
                    // difference.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Either switch off hides the button again. For example, turning switch1
                        // on and switch2 on shows it, and turning switch1 back off hides it.
                        if(switch1.isChecked() && switch2.isChecked())
                        {
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            confirmButton.setVisibility(View.GONE);
                        }
                    }
                };

                switch1.setOnCheckedChangeListener(onCheckedChangeListener);
                switch2.setOnCheckedChangeListener(onCheckedChangeListener);

                alertDialog.setTitle("Select Folders To Delete");
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                alertDialog.setCancelable(false);
                // Cancel closes the dialog without deleting anything, even if boxes were checked.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Lets the user set the playback speed stored under checkpoint_playback_speed. Unlike most
     * methods here it does not post, so it must be called on the UI thread.
     */
    public static void showPlayBackSpeedDialog(final Context pluginContext, MapView mapView, Resources resources,
                                               final SharedPreferences sharedPreferences,
                                               final IOnPreferenceChangedCallback callback)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();

        View view = LayoutInflater.from(pluginContext).inflate(R.layout.change_playback_speed_dialog, null);

        final EditText playbackSpeedAmountET = view.findViewById(R.id.playbackSpeedAmount);

        // Preferences hold the speed as a string. A null result means nothing is stored yet, and
        // the field keeps the layout's default text.
        String playbackSpeedAmount = sharedPreferences.getString("checkpoint_playback_speed", null);

        if(playbackSpeedAmount != null)
        {
            // Update UI
            playbackSpeedAmountET.setText(playbackSpeedAmount);
        }

        // Load the dialog icon
        Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

        // Wrap the bitmap as the dialog icon
        BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

        alertDialog.setTitle("Playback Speed");
        alertDialog.setView(view);
        alertDialog.setIcon(alertDialogIcon);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // This placeholder makes the dialog create the positive button. The real handler is
        // attached in onShow so that invalid input keeps the dialog open.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {

                Button positive_button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positive_button.setText("Confirm");
                // The regex accepts digits with an optional fraction or a bare leading dot, such
                // as "2", "2.", "1.5" or ".5". Because the conditions short-circuit, parseDouble
                // runs only on text the regex accepted, so it cannot throw for text like "abc".
                positive_button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // No playback speed entered
                        if(playbackSpeedAmountET.getText().toString().length() <= 0)
                        {
                            mapView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(mapView.getContext(), "Enter a playback speed",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else if(!playbackSpeedAmountET.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")
                                ||
                                Double.parseDouble(playbackSpeedAmountET.getText().toString()) < 0.1
                                ||
                                Double.parseDouble(playbackSpeedAmountET.getText().toString()) > 5.0)
                        {
                            // Both bounds are inclusive. For example, "0.1" and "5" pass, while
                            // "0.09", "5.01" and a text that is not a number show this toast.
                            mapView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(mapView.getContext(), "Enter a number between 0.1 - 5.0",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else
                        {
                            // The dialog closes before the save, so the callback runs after it is
                            // gone.
                            alertDialog.dismiss();

                            // The text is stored exactly as typed and is not normalised. For
                            // example, ".5" is saved as ".5" and "2." as "2.".
                            String newPlaybackSpeed = playbackSpeedAmountET.getText().toString();
                            // commit writes synchronously, so the callback on the next line reads
                            // the new value from sharedPreferences.
                            sharedPreferences.edit().putString("checkpoint_playback_speed", newPlaybackSpeed).commit();
                            callback.onPreferenceChanged();
                        }
                    }
                });
            }
        });

        // Showing the dialog fires the OnShowListener, which attaches the validating handler.
        alertDialog.show();
    }

    /***
     * Show this view for selecting the audio alert sound file for camera 1
     * @param pluginContext
     * @param prefContext
     * @param mapView
     * @param resources
     */
    public static void showSelectAudioAlertSoundFileView(final Context pluginContext, final Context prefContext, final MapView mapView,
                                                         final Resources resources,
                                                         final SharedPreferences sharedPreferences, final IOnPreferenceChangedCallback callback)
    {
        // Posting lets this be called from any thread.
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The window is built on prefContext, while the layout and the adapter's inflater
                // come from pluginContext.
                final AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                View view = LayoutInflater.from(pluginContext).inflate(R.layout.select_audio_alert_file_dialog, null);

                final ListView audioFiles = view.findViewById(R.id.audioAlertFilesLV);

                // Runs when the adapter reports a chosen file. It closes the dialog, saves the
                // choice and notifies the caller, in that order.
                ISelectedAudioFile selectedAudioFile = new ISelectedAudioFile()
                {
                    @Override
                    public void onAudioFileSelected(File audioFileSelected)
                    {
                        alertDialog.dismiss();

                        // Only the file name is stored, not its path, under the camera 1 key.
                        // Whatever reads this key has to resolve the name against a directory
                        // itself.
                        sharedPreferences.edit().putString("checkpoint_audio_alert_file_camera_1", audioFileSelected.getName()).commit();

                        callback.onPreferenceChanged();
                    }
                };

                // The adapter gets the map view's own context in addition to the preferences and
                // the selection callback. It works out which files to list.
                AudioFilesAdapter audioFilesAdapter = new AudioFilesAdapter((LayoutInflater.from(pluginContext)),
                        sharedPreferences, mapView, resources, mapView.getContext(), selectedAudioFile);

                audioFiles.setAdapter(audioFilesAdapter);

                alertDialog.setTitle("Select Audio Alert File");
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                alertDialog.setCancelable(false);
                // Cancel leaves the stored audio file unchanged and does not call callback.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    // Warns the user before opening the board configuration dialog
    public static void showConfirmBoardConfigurationDialog(final Context pluginContext, final Context prefContext,
                                                           final MapView mapView, final Resources resources,
                                                           final SharedPreferences sharedPreferences)
    {
        // Builds and shows the dialog right away without posting, so the caller must already be on
        // the UI thread.
        final AlertDialog configurationAlertDialog = new AlertDialog.Builder(prefContext).create();

        View view = LayoutInflater.from(pluginContext).inflate(R.layout.board_configure_warning_dialog, null);

        final Switch switch1 = view.findViewById(R.id.switch1);
        final Switch switch2 = view.findViewById(R.id.switch2);
        final Button continueBtn = view.findViewById(R.id.continueButton);

        // Continue swaps the warning for the configuration dialog. The warning is dismissed first,
        // so the two are never shown together.
        continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                configurationAlertDialog.dismiss();

                // The builder is created, then create() yields the dialog, then initialize
                // receives that dialog, then show is called. initialize depends on the dialog
                // returned by create, so these steps keep this order.
                final ConfigurationAlertDialogBuilder configurationAlertDialogBuilder = new ConfigurationAlertDialogBuilder(prefContext);

                AlertDialog alertDialog = configurationAlertDialogBuilder.create();

                configurationAlertDialogBuilder.initialize(pluginContext, prefContext, mapView, resources,
                        sharedPreferences, alertDialog);

                configurationAlertDialogBuilder.show();
            }
        });

        // The continue button is only shown while both switches are on
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Both switches have to be on before Continue appears. Turning either one off
                // hides it again.
                if(switch1.isChecked() && switch2.isChecked())
                {
                    continueBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    continueBtn.setVisibility(View.GONE);
                }
            }
        };

        switch1.setOnCheckedChangeListener(onCheckedChangeListener);
        switch2.setOnCheckedChangeListener(onCheckedChangeListener);

        // Load the dialog icon
        Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

        // Wrap the bitmap as the dialog icon
        BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

        configurationAlertDialog.setTitle("Warning");
        configurationAlertDialog.setView(view);
        configurationAlertDialog.setIcon(alertDialogIcon);
        configurationAlertDialog.setCancelable(false);
        // Cancel dismisses the warning, and the configuration dialog is never built.
        configurationAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        configurationAlertDialog.show();
    }

    /**
     * Shows fixed about text with a single Close button. It does not post, so it must be called on
     * the UI thread.
     */
    public static void showAboutDialog(Context prefContext, Resources resources)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();

        // Load the dialog icon
        Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

        // Wrap the bitmap as the dialog icon
        BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

        // The two paragraphs are joined with a blank line between them, and the dialog shows them
        // as its message.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("This ATAK Plugin was developed and is maintained by Northwind Systems\n\n");
        stringBuilder.append("Northwind CheckPoints allows users to configure and stream video from a CheckPoints camera system.");

        alertDialog.setTitle("About");
        alertDialog.setMessage(stringBuilder.toString());
        alertDialog.setIcon(alertDialogIcon);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Edits the snapshot JPEG compression amount stored as a string under
     * cp_snap_shot_compression_amount. It does not post, so it must be called on the UI thread.
     */
    public static void showCompressionAmountDialog(final Context pluginContext, final Context prefContext,
                                                   final MapView mapView, final Resources resources,
                                                   final SharedPreferences sharedPreferences,
                                                   final IOnPreferenceChangedCallback callback)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();

        View view = LayoutInflater.from(pluginContext).inflate(R.layout.change_jpg_compression_dialog, null);

        final EditText compressionAmountET = view.findViewById(R.id.compressionAmount);

        // A null result means no amount is saved yet, and the field keeps the layout's default.
        String compressionAmount = sharedPreferences.getString("cp_snap_shot_compression_amount", null);

        if(compressionAmount != null)
        {
            // Update UI
            compressionAmountET.setText(compressionAmount);
        }

        // Load the dialog icon
        Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

        // Wrap the bitmap as the dialog icon
        BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

        alertDialog.setTitle("Compression Amount");
        alertDialog.setView(view);
        alertDialog.setIcon(alertDialogIcon);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // This placeholder makes the dialog create the positive button. Validation replaces it in
        // onShow.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {

                Button positive_button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positive_button.setText("Confirm");
                // The regex allows one to nine digits and no sign, so parseInt stays below the int
                // limit (999,999,999 < 2,147,483,647) and cannot throw. For example, "0100" passes
                // as 100 and is then saved as the text "0100".
                positive_button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(compressionAmountET.getText().toString().length() <= 0)
                        {
                            mapView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(mapView.getContext(), "Enter a compression amount",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else if(!compressionAmountET.getText().toString().matches("\\d{1,9}") ||
                                Integer.parseInt(compressionAmountET.getText().toString()) < 0 ||
                                Integer.parseInt(compressionAmountET.getText().toString()) > 100)
                        {
                            // Both bounds are inclusive. For example, "0" and "100" pass, while
                            // "101" and a text that is not a whole number show this toast.
                            mapView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(mapView.getContext(), "Enter a number between 0 - 100",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else
                        {
                            // The dialog closes before the save and the callback.
                            alertDialog.dismiss();

                            String newCompressionAmount = compressionAmountET.getText().toString();
                            // The raw text is committed synchronously, so the callback sees the
                            // new value.
                            sharedPreferences.edit().putString("cp_snap_shot_compression_amount", newCompressionAmount).commit();
                            callback.onPreferenceChanged();
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Edits the UDP multicast group and port used for motion alerts. The window is built on
     * prefContext inside a post to the map view's thread.
     */
    public static void showSetMotionAlertsUDPView(final Context pluginContext, final Context prefContext,
                                                  final MapView mapView, final Resources resources,
                                                  final SharedPreferences sharedPreferences,
                                                  final IOnPreferenceChangedCallback callback)
    {
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                View view = LayoutInflater.from(pluginContext).inflate(R.layout.multicast_group_port_dialog, null);

                final EditText groupET = view.findViewById(R.id.group);
                final EditText portET = view.findViewById(R.id.port);

                // Both values are stored as strings. Each field is filled only if its key already
                // has a value.
                String prefMulticastGroup = sharedPreferences.getString("checkpoint_udp_motion_group", null);
                String prefMulticastPort = sharedPreferences.getString("checkpoint_udp_motion_port", null);

                if(prefMulticastGroup != null)
                {
                    // Update UI
                    groupET.setText(prefMulticastGroup);
                }
                if(prefMulticastPort != null)
                {
                    // Update UI
                    portET.setText(prefMulticastPort);
                }

                alertDialog.setTitle("Motion Alert UDP Multicast Receive Group And Port");
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // This placeholder makes the dialog create the positive button. Validation
                // replaces it in onShow.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {

                        Button positive_button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        positive_button.setText("Confirm");
                        positive_button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The group has to pass isValidMulticastIpAddress, not the unicast
                                // check used elsewhere. The group is checked before the port, so a
                                // bad group hides any port error until it is fixed.
                                String ipAddress = groupET.getText().toString();
                                String port = portET.getText().toString();

                                // If the group or port is missing/invalid, warn the user
                                if(ipAddress.equals("") || !CheckPointUtils.isValidMulticastIpAddress(ipAddress))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid Group IP Address",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(port.equals("") || !CheckPointUtils.isValidPort(port))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid Port",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else
                                {
                                    // Both values passed, so the dialog closes and the group and
                                    // port are saved.
                                    alertDialog.dismiss();

                                    // The values are written as two separate commits, group first.
                                    // Each commit is synchronous, so both are stored before
                                    // callback runs.
                                    sharedPreferences.edit().putString("checkpoint_udp_motion_group", groupET.getText().toString()).commit();
                                    sharedPreferences.edit().putString("checkpoint_udp_motion_port", portET.getText().toString()).commit();

                                    // Notify the caller
                                    callback.onPreferenceChanged();

                                }
                            }
                        });
                    }
                });

                alertDialog.show();
            }
        });
    }

    /**
     * Edits the TCP port used for motion alerts and stores it under checkpoint_tcp_motion_port. It
     * posts to the map view's thread before building.
     */
    public static void showSetMotionAlertsView(final Context pluginContext, final Context prefContext,
                                               final MapView mapView, final Resources resources,
                                               final SharedPreferences sharedPreferences,
                                               final IOnPreferenceChangedCallback callback)
    {
        mapView.post(new Runnable()
        {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(prefContext).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                View view = LayoutInflater.from(pluginContext).inflate(R.layout.change_motion_alerts_receive_port, null);

                final EditText portET = view.findViewById(R.id.alertPort);

                // A null result means no port is saved yet, and the field keeps the layout's
                // default.
                String prefMotionAlertsPort = sharedPreferences.getString("checkpoint_tcp_motion_port", null);

                if(prefMotionAlertsPort != null)
                {
                    // Update UI
                    portET.setText(prefMotionAlertsPort);
                }

                alertDialog.setTitle("Motion Alert TCP Unicast Receive Port");
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // This placeholder makes the dialog create the positive button. Validation
                // replaces it in onShow.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {

                        Button positive_button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        positive_button.setText("Confirm");
                        positive_button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // A blank port and one rejected by isValidPort both produce the
                                // same toast.
                                String port = portET.getText().toString();

                                // If the port is missing/invalid, warn the user
                                if(port.equals("") || !CheckPointUtils.isValidPort(port))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid Port",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else
                                {
                                    alertDialog.dismiss();

                                    // The synchronous commit happens before callback, so the
                                    // caller reads the saved port.
                                    sharedPreferences.edit().putString("checkpoint_tcp_motion_port", portET.getText().toString()).commit();

                                    // Notify the caller
                                    callback.onPreferenceChanged();
                                }
                            }
                        });
                    }
                });

                alertDialog.show();
            }
        });
    }

    /***
     * Show this view for getting camera setup
     * @param pluginContext
     * @param prefContext can be null
     * @param mapView
     * @param resources
     */
    public static void showCameraSetupView(final Context pluginContext, final Context prefContext, final MapView mapView,
                                           final Resources resources, final SharedPreferences sharedPreferences,
                                           final IOnPreferenceChangedCallback callback)
    {
        // When prefContext is null, the dialog window falls back to the map view's context. The
        // two-context overload at the end of this class relies on this by passing null.
        Context context;

        if(prefContext == null)
            context = mapView.getContext();
        else
            context = prefContext;

        final Context final_context = context;
        // The dialog, prefill and listeners are all set up inside this post, so the caller's
        // thread does not matter.
        mapView.post(new Runnable() {
            @Override
            public void run()
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(final_context).create();

                // Load the dialog icon
                Bitmap newBitmap = BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80);

                // Wrap the bitmap as the dialog icon
                BitmapDrawable alertDialogIcon = new BitmapDrawable(newBitmap);

                View view = LayoutInflater.from(pluginContext).inflate(R.layout.streams_settings_dialog, null);

                final EditText cameraNameET1 = view.findViewById(R.id.camera1NameET);
                final EditText cameraNameET2 = view.findViewById(R.id.camera2NameET);
                final EditText url1ET = view.findViewById(R.id.url1);
                final EditText port1ET = view.findViewById(R.id.port1);
                final EditText port2ET = view.findViewById(R.id.port2);

                // One address key serves both cameras, and each camera has its own name and port
                // key. Each field is filled only when its key holds a value.
                String prefCameraName1 = sharedPreferences.getString("checkpoint_camera_name_1", null);
                String prefCameraName2 = sharedPreferences.getString("checkpoint_camera_name_2", null);
                String prefCameraUrl1 = sharedPreferences.getString("checkpoint_camera_url", null);
                String prefCameraPort1 = sharedPreferences.getString("checkpoint_camera_port_1", null);
                String prefCameraPort2 = sharedPreferences.getString("checkpoint_camera_port_2", null);

                if(prefCameraName1 != null)
                {
                    // Update UI
                    cameraNameET1.setText(prefCameraName1);
                }
                if(prefCameraName2 != null)
                {
                    // Update UI
                    cameraNameET2.setText(prefCameraName2);
                }
                if(prefCameraUrl1 != null)
                {
                    // Update UI
                    url1ET.setText(prefCameraUrl1);
                }
                if(prefCameraPort1 != null)
                {
                    // Update UI
                    port1ET.setText(prefCameraPort1);
                }
                if(prefCameraPort2 != null)
                {
                    // Update UI
                    port2ET.setText(prefCameraPort2);
                }

                alertDialog.setTitle("Camera Setup");
                alertDialog.setView(view);
                alertDialog.setIcon(alertDialogIcon);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // This placeholder makes the dialog create the positive button. The validating
                // handler set in onShow replaces it.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {

                        Button positive_button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        positive_button.setText("Confirm");
                        positive_button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The checks run in order: camera 1 name, camera 2 name, address,
                                // camera 1 port, camera 2 port. Only the first failure shows a
                                // toast and the dialog stays open.
                                String cameraName1 = cameraNameET1.getText().toString();
                                String cameraName2 = cameraNameET2.getText().toString();
                                String ipAddress1 = url1ET.getText().toString();
                                String port1 = port1ET.getText().toString();
                                String port2 = port2ET.getText().toString();

                                // If camera 1 name is missing, warn the user
                                if(cameraName1.equals(""))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter the name of camera 1",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // If camera 2 name is missing, warn the user
                                else if(cameraName2.equals(""))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter the name of camera 2",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // If the address or any port is missing/invalid, warn the user
                                else if(ipAddress1.equals("") || !CheckPointUtils.isValidIpAddress(ipAddress1))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid IP Address for camera 1",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(port1.equals("") || !CheckPointUtils.isValidPort(port1))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid Port for camera 1",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(port2.equals("") || !CheckPointUtils.isValidPort(port2))
                                {
                                    mapView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mapView.getContext(), "Enter a valid Port for camera 2",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else
                                {
                                    // All five fields passed, so the dialog closes before the
                                    // save.
                                    alertDialog.dismiss();

                                    // All five values go through one editor and a single commit,
                                    // so they are stored together.
                                    sharedPreferences.edit()
                                            .putString("checkpoint_camera_url", ipAddress1)
                                            .putString("checkpoint_camera_port_1", port1)
                                            .putString("checkpoint_camera_port_2", port2)
                                            .putString("checkpoint_camera_name_1", cameraName1)
                                            .putString("checkpoint_camera_name_2", cameraName2)
                                            .commit();

                                    // Runs after the commit, so anything this call reads from
                                    // sharedPreferences already holds the new values. The caller
                                    // is notified only after it returns.
                                    SSHUtil.sendSetTimeConfigCommand(sharedPreferences);

                                    // Notify the caller
                                    callback.onPreferenceChanged();
                                }
                            }
                        });
                    }
                });

                alertDialog.show();
            }
        });

    }

    // Show the CheckPoints User Guide PDF
    public static void showPDF(Context pluginContext, Context prefContext)
    {
        // The layout comes from pluginContext, and the dialog window from prefContext.
        View view = LayoutInflater.from(pluginContext).inflate(R.layout.pdf_view, null);

        View parent = view.findViewById(R.id.pdf_container);

        PDFView pdfView = view.findViewById(R.id.pdfView);

        // The file name is fixed and resolved inside CheckPointUtils.getPdfFilesDir().
        File pdfFile = new File(CheckPointUtils.getPdfFilesDir(), "CheckPoints_ATAK_Plugin_1.0_20_OCT_2024.pdf");
        // The PDF view starts loading before the dialog is shown, and the load call returns right
        // away.
        pdfView.fromFile(pdfFile).load();

        AlertDialog.Builder pdfAlertDialogBuilder = new AlertDialog.Builder(prefContext);
        AlertDialog pdfAlertDialog = pdfAlertDialogBuilder.create();
        pdfAlertDialog.setTitle("User Guide");
        // Only the pdf_container view found in the inflated layout becomes the dialog body.
        pdfAlertDialog.setView(parent);
        // With cancel disabled, only the Close button dismisses the viewer.
        pdfAlertDialog.setCancelable(false);
        pdfAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        pdfAlertDialog.show();
    }

    // Show the CheckPoints Setup Guide PDF
    public static void showSetupPDF(Context pluginContext, Context prefContext)
    {
        // Works like showPDF but opens a different fixed file under a "Setup Guide" title.
        View view = LayoutInflater.from(pluginContext).inflate(R.layout.pdf_view, null);

        View parent = view.findViewById(R.id.pdf_container);

        PDFView pdfView = view.findViewById(R.id.pdfView);

        // This file is resolved in the same PDF directory as the user guide.
        File pdfFile = new File(CheckPointUtils.getPdfFilesDir(), "CheckPoints_MIL_SETUP_1.0_20_OCT_2024.pdf");
        pdfView.fromFile(pdfFile).load();

        AlertDialog.Builder pdfAlertDialogBuilder = new AlertDialog.Builder(prefContext);
        AlertDialog pdfAlertDialog = pdfAlertDialogBuilder.create();
        pdfAlertDialog.setTitle("Setup Guide");
        pdfAlertDialog.setView(parent);
        pdfAlertDialog.setCancelable(false);
        pdfAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        pdfAlertDialog.show();
    }

    /***
     * Show this view for getting camera setup
     * @param context
     * @param mapView
     * @param resources
     */
    public static void showCameraSetupView(Context context, final MapView mapView, final Resources resources,
                                           final SharedPreferences sharedPreferences,
                                           final IOnPreferenceChangedCallback callback)
    {
        // Passing null as prefContext makes the full overload use the map view's context for the
        // window. The given context is used only to inflate the layout.
        CheckPointDialogUtils.showCameraSetupView(context, null, mapView, resources, sharedPreferences, callback);
    }
}
