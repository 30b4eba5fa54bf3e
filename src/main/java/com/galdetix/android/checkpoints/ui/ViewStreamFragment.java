/*
 * Shows a live MJPEG camera feed on a SurfaceView and lets the user switch between two cameras,
 * take snapshots, start or stop manual recording, and watch per-camera recording, motion and
 * storage status. initialize must run before onCreateView, because onCreateView reads the
 * inflater, map view, resources and preferences it stores. Once the surface exists, videoStart
 * builds the stream URL from preferences, setThread creates the MjpegViewThread, and
 * StreamReadAsyncTask checks for HTTP 200, attaches the input stream and starts the thread. Each
 * state change goes through alertState to MjpegViewHandler, which enables the record and snapshot
 * buttons on CONNECTED and disables them on STOPPING_PROGRESS. onPause stops recording and then
 * the stream; onDestroy stops the thread and any manual recordings and deregisters the alert
 * listener.
 */
package com.galdetix.android.checkpoints.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galdetix.android.checkpoints.managers.AlertManager;
import com.galdetix.android.checkpoints.managers.NetworkManager;
import com.galdetix.android.checkpoints.managers.SensorMetaDataManager;
import com.galdetix.android.checkpoints.network.IMotionAlerts;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.simplemjpegview.ISnapShotCallback;
import com.galdetix.android.checkpoints.simplemjpegview.IVideoRecordCallback;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegCallback;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegInputStream;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegViewThread;
import com.galdetix.android.checkpoints.utils.CheckPointDialogUtils;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as its own surface callback, click listener, snapshot and recording callback, and
 * motion-alert listener, so all of these events act on the fields of one instance.
 */
public class ViewStreamFragment extends Fragment implements SurfaceHolder.Callback2, View.OnClickListener, ISnapShotCallback, IVideoRecordCallback, IMotionAlerts {

    /**
     * Text tag  for logging
     */
    private static final String TAG = "ViewStreamFragment";
    /**
     * Share Preferences
     */
    private SharedPreferences sharedPreferences;
    /**
     * Resources
     */
    private Resources resources;
    /**
     * PluginInflater
     */
    private LayoutInflater pluginInflater = null;
    /**
     * The videoStatus text view
     */
    private TextView videoStatus;
    /**
     * PluginContext
     */
    private Context pluginContext;
    /**
     * The parent view
     */
    private View view;
    /**
     * The main ATAK map view
     */
    private MapView mapView;

    /**
     * The surface to layer on top of what ever else is being displayed
     */
    private SurfaceView surfaceView;
    /**
     * The surface holder
     */
    private SurfaceHolder surfaceHolder;

    /**
     * A blocking video stream thread
     */
    private MjpegViewThread mjpegViewThread = null;

    /**
     * Passed in to the views class for state change notification.
     */
    private Handler handler = null;

    /**
     * Updated by the async task when a new state arrives.
     */
    private State state;

    /**
     * The decoder object that converts the video MJPEG stream to bitmaps
     */
    private MjpegInputStream mjpegInputStream = null;

    /**
     * Track the media player state.
     */
    private static int mediaPlayerCurrentState = ViewStreamFragment.MEDIA_PLAYER_STATE_STOPPED;

    /**
     * The stream reading AsyncTask subclassed to inherit the context of this class
     */
    private StreamReadAsyncTask streamReaderAsyncTask = null;

    /**
     * Whether or not a stream is currently being started; prevents starting it twice.
     */
    private boolean suspending = false;

    /**
     * Values for the static mediaPlayerCurrentState, which every instance shares. The handler sets
     * PLAYING on CONNECTED and STOPPED on STOPPING_PROGRESS, and the snapshot and recording
     * callbacks re-enable their buttons only while it is PLAYING.
     */
    private static final int MEDIA_PLAYER_STATE_STOPPED = 0;
    private static final int MEDIA_PLAYER_STATE_PREPARED = 1;
    private static final int MEDIA_PLAYER_STATE_PLAYING = 2;

    /**
     * Record and snapshot buttons, camera selection buttons
     */
    private ImageButton recordStopRecordBtn;
    private ImageButton snapshotBtn;
    /**
     * onCreateView disables the view button of the camera that is already selected, so only the
     * other camera can be picked.
     */
    private Button camera1ViewBtn;
    private Button camera2ViewBtn;
    /**
     * These feed buttons open the feeds dialog for camera 1 or camera 2 through displayFeeds.
     */
    private ImageButton camera1FeedBtn;
    private ImageButton camera2FeedBtn;

    /**
     * Shows the share of external storage in use, coloured by refreshRecordingIndicators.
     */
    private TextView memoryUsage;

    /**
     * Progress bar
     */
    private ProgressBar progressBar;

    /**
     * Icons for indicating the recording state
     */
    private BitmapDrawable recordStop;
    /**
     * The record icon doubles as the "active" image and recordDisabled as the "idle" image in the
     * recording and motion status indicators.
     */
    private BitmapDrawable record;
    private BitmapDrawable recordDisabled;

    private BitmapDrawable snapshot;
    private BitmapDrawable snapshotDisabled;

    /**
     * Status images for each camera; they stay null until onCreateView assigns them, which is why
     * refreshRecordingIndicators checks them before use.
     */
    private ImageView autoRecordingStatusIVCamera1;
    private ImageView eventStatusIVCamera1;
    private ImageView autoRecordingStatusIVCamera2;
    private ImageView eventStatusIVCamera2;

    private TextView autoRecordingStatusTVCamera1;
    private TextView eventStatusTVCamera1;
    private TextView autoRecordingStatusTVCamera2;
    private TextView eventStatusTVCamera2;

    /**
     * Enum used to define the current state of the recorder
     */
    public enum RecorderState {
        /**
         * toggleRecord flips between these two values, and onPause and onDestroy read them to
         * decide whether a recording has to be ended.
         */
        RECORDING, NOTRECORDING
    }

    /**
     * The current state of the recorder
     */
    private RecorderState currentRecordState = RecorderState.NOTRECORDING;

    /**
     * Constants used for dynamically determining the decoding parameter
     *
     * Fit to window.
     */
    public static final int SIZE_FIT = 1;

    /**
     * Keep the original resolution
     */
    public static final int SIZE_FULL = 2;


    /**
     * Callback class to handle communication of which stream is selected.
     */
    private IChangeStreamCallback changeStreamListener;

    /**
     * Enum that describes the various state of the media stream
     */
    public enum State {
        /**
         * Disconnected state
         */
        DISCONNECTED,

        /**
         * connecting In Progress state
         */
        CONNECTION_PROGRESS,
        /**
         * Connected stream state
         */
        CONNECTED,
        /**
         * Failed to connect stream state
         */
        CONNECTION_ERROR,

        /**
         * In progress of stopping stream
         */

        STOPPING_PROGRESS
    }

    /* Variables for dynamically showing the current selected feed*/
    private int currentlySelectedCamera;
    /**
     * A navy fill with a white border marks the status block of the selected camera; the other
     * block gets notSelectedDrawable, which has a transparent fill.
     */
    private GradientDrawable selectedDrawable;
    private GradientDrawable notSelectedDrawable;



    /**
     * Save all the parameters fed to the fragment
     * @param pluginContext
     * @param mapView
     * @param pluginInflater
     * @param resources
     * @param sharedPreferences
     * @param changeStreamListener
     */
    public void initialize(Context pluginContext, MapView mapView, LayoutInflater pluginInflater, Resources resources, SharedPreferences sharedPreferences, IChangeStreamCallback changeStreamListener) {
        // Stores the plugin context, resources, inflater and preferences that onCreateView and the
        // stream code read later, so this call must come first.
        this.pluginContext = pluginContext;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences =sharedPreferences;

        this.changeStreamListener = changeStreamListener;
        // Matched by deregisterMotionAlertsListener in onDestroy; until then, onEventStarted and
        // onEventEnded refresh the status indicators.
        AlertManager.getInstance().registerMotionAlertsListener(this);
    }

    private void setupVideoStream() {
        // Registering this fragment as the surface callback means surfaceCreated starts the
        // stream, so this method must run after the view is inflated.
        surfaceView = view.findViewById(R.id.surfaceView);
        // Draws the surface above the window content so that the video frames are not hidden by
        // the rest of the layout.
        surfaceView.setZOrderOnTop(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The starting state until videoStart and the async task move it to CONNECTION_PROGRESS
        // and beyond.
        state = State.DISCONNECTED;
    }

    /**
     * Toggle Recording State
     */
    private void toggleRecord() {
        // On start, the button becomes a stop icon and NetworkManager is asked to record with the
        // shared camera URL plus the port and name of the selected camera. On stop, the button
        // stays disabled until onVideoRecordingDone re-enables it.
        if(currentRecordState == RecorderState.NOTRECORDING) {
            Log.d(TAG, "Starting Recording");
            currentRecordState = RecorderState.RECORDING;
            // Button changes are posted to the map view so they run on its UI thread, whichever
            // thread calls toggleRecord.
            ViewStreamFragment.this.mapView.post(new Runnable() {
                @Override
                public void run() {
                    recordStopRecordBtn
                            .setImageDrawable(recordStop);
                }
            });
            //start recording
            String prefCameraUrl = sharedPreferences.getString(
                    "checkpoint_camera_url", null);
            String prefPort = null;
            String prefCameraName = null;
            // currentlySelectedCamera comes from the stored preference in onCreateView or from
            // showCamera1 and showCamera2. A value other than 1 or 2 leaves the port and name
            // null.
            if(currentlySelectedCamera == 1) {
                prefPort = sharedPreferences.getString("checkpoint_camera_port_1", null);
                prefCameraName = sharedPreferences.getString("checkpoint_camera_name_1", null);
            } else if(currentlySelectedCamera == 2) {
                prefPort = sharedPreferences.getString("checkpoint_camera_port_2", null);
                prefCameraName = sharedPreferences.getString("checkpoint_camera_name_2", null);
            }
            // Passes this fragment as the callback, so onVideoRecordingDone handles the end of the
            // recording.
            NetworkManager.getInstance().manualRecord(prefCameraUrl,prefPort,prefCameraName, this);
            // The recording indicators read SensorMetaDataManager, which is refreshed here right
            // after the request is sent.
            refreshRecordingIndicators();

        } else {
            Log.d(TAG, "Stopping Recording");
            currentRecordState = RecorderState.NOTRECORDING;
            ViewStreamFragment.this.mapView.post(new Runnable() {
                @Override
                public void run() {
                    recordStopRecordBtn
                            .setImageDrawable(recordDisabled);
                    recordStopRecordBtn.setEnabled(false);
                }
            });
            //stop recording
            NetworkManager.getInstance().manualStopRecord(currentlySelectedCamera);
        }
    }

    private void enableRecording() {
        // Called from MjpegViewHandler on CONNECTED; the post keeps the view changes on the map
        // view's UI thread.
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                recordStopRecordBtn.setEnabled(true);
                recordStopRecordBtn
                        .setImageDrawable(record);
            }
        });
    }

    private void enableSnapShots() {
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                snapshotBtn.setEnabled(true);
                snapshotBtn.setImageDrawable(snapshot);
            }
        });
    }

    /**
     * Called from MjpegViewHandler on STOPPING_PROGRESS, which videoStop sends before it shuts
     * down the thread.
     */
    private void disableRecording() {
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                recordStopRecordBtn.setEnabled(false);
                recordStopRecordBtn
                        .setImageDrawable(recordDisabled);
            }
        });
    }

    private void disableSnapShots() {
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                snapshotBtn.setEnabled(false);
                snapshotBtn.setImageDrawable(snapshotDisabled);
            }
        });
    }

    /**
     * Take a snapshot
     */
    private void snapshot() {
        // The button is disabled until onSnapShotDone or onSnapShotError re-enables it. This
        // relies on mjpegViewThread, which setThread creates before the stream can reach CONNECTED
        // and enable the button.
        snapshotBtn.setEnabled(false);
        snapshotBtn.setImageDrawable(snapshotDisabled);
        mjpegViewThread.startSnapShot();
    }

    /**
     * Change stream view to camera 1
     */
    private void showCamera1() {
        //Save the preference
        sharedPreferences.edit().putString("checkpoint_selected_camera_number", "1").commit();
        //Reassign the variable
        currentlySelectedCamera = 1;

        //Restart the video stream
        changeStreamListener.onChangeStreamCallback();
    }

    /**
     * Change stream view to camera 2
     */
    private void showCamera2() {
        //Save the preference
        sharedPreferences.edit().putString("checkpoint_selected_camera_number", "2").commit();
        //Reassign the variable
        currentlySelectedCamera = 2;

        //Restart the video stream
        changeStreamListener.onChangeStreamCallback();
    }

    /**
     * Works out storage use, then updates the camera 1 indicators from the selected sensor and the
     * camera 2 indicators from the sensor that shares the selected sensor's address and has camera
     * 2's port.
     */
    private void refreshRecordingIndicators() {
        final SensorMetaData sensorMetaData = SensorMetaDataManager.getInstance().getCurrentlySelectedSensor();
        // Percentage is rounded to the nearest whole number by adding 0.5 before the int cast. For
        // example, 48 of 64 units used gives 75.0 and then 75, and 81.6% gives 82.1 and then 82,
        // which shows yellow. With zero total and zero used, 0/0 is NaN, which casts to 0.
        final long total = Environment.getExternalStorageDirectory().getTotalSpace();
        final long free = Environment.getExternalStorageDirectory().getFreeSpace();
        final long used = total - free;
        final int percentage = (int)(((double)used)*100/((double)total)+0.5);
        Log.d(TAG, "total: " + total);
        Log.d(TAG, "free: " + free);
        Log.d(TAG, "used: " + used);
        Log.d(TAG, "percentage: " + percentage);
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // The status views are null until onCreateView assigns them, and alert callbacks
                // can trigger this method before that happens.
                if(memoryUsage != null) {
                    memoryUsage.setText("Memory Usage: " + percentage + "%");
                    // Thresholds: up to 80% shows green, 81 to 90% shows yellow, and anything
                    // above shows red.
                    if(percentage <= 80) {
                        memoryUsage.setTextColor(Color.GREEN);
                    } else if (percentage > 80 && percentage <= 90) {
                        memoryUsage.setTextColor(Color.YELLOW);
                    } else {
                        memoryUsage.setTextColor(Color.RED);
                    }
                }
                // With no selected sensor, only the memory line is updated.
                if(sensorMetaData != null) {
                    String cam1PrefPort = sharedPreferences.getString("checkpoint_camera_port_1", null);
                    String cam2PrefPort = sharedPreferences.getString("checkpoint_camera_port_2", null);
                    Log.d(TAG, "Prefs, port 1: " + cam1PrefPort + ", port 2: " + cam2PrefPort);
                    Log.d(TAG, "Selected Feed: " + sensorMetaData.getVideoAddress() + ":" + sensorMetaData.getVideoPort());
                    // Ports are compared as strings. Camera 1's indicators change only when the
                    // selected sensor's port equals the camera 1 port preference.
                    if(sensorMetaData.getVideoPort().equals(cam1PrefPort)) {
                        if(sensorMetaData.isRecording()) {
                            if(autoRecordingStatusIVCamera1 != null) {
                                autoRecordingStatusIVCamera1.setImageDrawable(record);
                                autoRecordingStatusTVCamera1.setText("Recording");
                                autoRecordingStatusTVCamera1.setTextColor(Color.RED);
                            }
                        } else {
                            if(autoRecordingStatusIVCamera1 != null) {
                                autoRecordingStatusIVCamera1.setImageDrawable(recordDisabled);
                                autoRecordingStatusTVCamera1.setText("Not Recording");
                                autoRecordingStatusTVCamera1.setTextColor(Color.GREEN);
                            }
                        }
                        if(sensorMetaData.isAlerting()) {
                            if(eventStatusIVCamera1 != null) {
                                eventStatusIVCamera1.setImageDrawable(record);
                                eventStatusTVCamera1.setText("Motion Detected");
                                eventStatusTVCamera1.setTextColor(Color.RED);
                            }
                        } else {
                            if(eventStatusIVCamera1 != null) {
                                eventStatusIVCamera1.setImageDrawable(recordDisabled);
                                eventStatusTVCamera1.setText("No Motion");
                                eventStatusTVCamera1.setTextColor(Color.GREEN);
                            }
                        }
                    }
                    // Scans all current sensors; if several share the address and camera 2's port,
                    // the last one in the list wins.
                    SensorMetaData currentlySelectedPair = null;
                    for(SensorMetaData temp : SensorMetaDataManager.getInstance().getCurrentSensors()) {
                        Log.d(TAG, "Temp Feed: " + temp.getVideoAddress() + ":" + temp.getVideoPort());
                        if(temp.getVideoAddress().equals(sensorMetaData.getVideoAddress())) {
                            if(temp.getVideoPort().equals(cam2PrefPort)) {
                                currentlySelectedPair = temp;
                            }
                        }
                    }
                    // When no sensor matches camera 2, its indicators keep whatever they last
                    // showed.
                    if(currentlySelectedPair != null) {
                        if(currentlySelectedPair.isRecording()) {
                            if(autoRecordingStatusIVCamera2 != null) {
                                autoRecordingStatusIVCamera2.setImageDrawable(record);
                                autoRecordingStatusTVCamera2.setText("Recording");
                                autoRecordingStatusTVCamera2.setTextColor(Color.RED);
                            }
                        } else {
                            if(autoRecordingStatusIVCamera2 != null) {
                                autoRecordingStatusIVCamera2.setImageDrawable(recordDisabled);
                                autoRecordingStatusTVCamera2.setText("Not Recording");
                                autoRecordingStatusTVCamera2.setTextColor(Color.GREEN);
                            }
                        }
                        if(currentlySelectedPair.isAlerting()) {
                            if(eventStatusIVCamera2 != null) {
                                eventStatusIVCamera2.setImageDrawable(record);
                                eventStatusTVCamera2.setText("Motion Detected");
                                eventStatusTVCamera2.setTextColor(Color.RED);
                            }
                        } else {
                            if(eventStatusIVCamera2 != null) {
                                eventStatusIVCamera2.setImageDrawable(recordDisabled);
                                eventStatusTVCamera2.setText("No Motion");
                                eventStatusTVCamera2.setTextColor(Color.GREEN);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each branch is chosen by view ID. The viewCamera buttons store the camera number with a
     * synchronous commit, so a later videoStart reads the new value, and then notify
     * changeStreamListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cam1_feeds_button:
                displayFeeds(true);
                break;
            case R.id.cam2_feeds_button:
                displayFeeds(false);
                break;
            case R.id.recordStopRecord:
                this.toggleRecord();
                break;
            case R.id.snapShot:
                this.snapshot();
                break;
            case R.id.viewCamera1Btn:
                // showCamera1 and showCamera2 write checkpoint_selected_camera_number with
                // commit(), update currentlySelectedCamera, and call
                // changeStreamListener.onChangeStreamCallback.
                showCamera1();
                break;
            case R.id.viewCamera2Btn:
                showCamera2();
                break;
            default:
                //nothing
        }
    }

    /**
     * Wraps changeStreamListener for the feeds dialog. When the dialog reports a stream change,
     * the outer listener is called once directly and once more through showCamera1 or showCamera2,
     * which also store the camera number.
     */
    private void displayFeeds(final boolean isCam1) {
        IChangeStreamCallback callback =  new IChangeStreamCallback() {
            @Override
            public void onSensorSelected(SensorMetaData sensorMetaData) {
                //do nothing because it does not really matter which video address we are on
            }
            @Override
            public void onChangeStreamCallback() {
                changeStreamListener.onChangeStreamCallback();
                if(isCam1) {
                    showCamera1();
                } else {
                    showCamera2();
                }
            }
        };
        // isCam1 tells the dialog which camera's feed is being chosen.
        CheckPointDialogUtils.showCheckPointsFeeds(pluginContext,mapView, resources, sharedPreferences, callback, isCam1);

    }

    /**
     * Motion events start and end only trigger a redraw of the status indicators from
     * SensorMetaDataManager.
     */
    @Override
    public void onEventStarted() {
        refreshRecordingIndicators();
    }

    @Override
    public void onEventEnded() {
        refreshRecordingIndicators();
    }

    @Override
    public void onMotionDetected() {
        //do nothing because it does not really matter which feed is alerting
    }

    /**
     * Receives State names as strings from both alertState methods. The case labels must match the
     * enum constant names exactly, so renaming a constant would silently fall into the default
     * case. The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    public final Handler MjpegViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message from alertState carries state.toString(), so obj is not null here.
            Log.d("State : ", msg.obj.toString());
            switch (msg.obj.toString()) {
                case "DISCONNECTED":
                    Log.d(TAG,"Video Stream Disconnected");
                    break;
                case "CONNECTION_PROGRESS":
                    Log.d(TAG,"Video Stream Progess is being made");
                    break;
                case "CONNECTED":
                    Log.d(TAG,"Connected to stream");
                        // Only CONNECTED and STOPPING_PROGRESS change the static player state and
                        // the buttons; the other states only log.
                        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_PLAYING;
                        enableRecording();
                        enableSnapShots();
                    break;
                case "CONNECTION_ERROR":
                    Log.d(TAG,"Video Stream Connection Error");
                    break;
                case "STOPPING_PROGRESS":
                    Log.d(TAG,"Video Stream Stopping");
                        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_STOPPED;
                        disableRecording();
                        disableSnapShots();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted to the UI thread because the callback comes from the video thread. If the stream
     * stopped during the snapshot, the button stays disabled.
     */
    @Override
    public void onSnapShotDone(final String filename) {
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ViewStreamFragment.this.mapView.getContext(), "Snapshot saved: " + filename, Toast.LENGTH_SHORT).show();
                //enable the button if still playing
                if(mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PLAYING) {
                    snapshotBtn.setEnabled(true);
                    snapshotBtn.setImageDrawable(snapshot);
                }
            }
        });
    }

    @Override
    public void onSnapShotError(final String filename) {
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ViewStreamFragment.this.mapView.getContext(), "Could not save snapshot: " + filename, Toast.LENGTH_SHORT).show();
                //enable the button if still playing
                if(mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PLAYING) {
                    snapshotBtn.setEnabled(true);
                    snapshotBtn.setImageDrawable(snapshot);
                }
            }
        });
    }

    /**
     * The name in the toast is the date and time taken by CheckPointUtils when the toast is built;
     * the recorder does not pass one in. The record button returns to enabled only if the stream
     * is still playing.
     */
    @Override
    public void onVideoRecordingDone() {
        ViewStreamFragment.this.mapView.post(new Runnable() {
            @Override
            public void run() {
                //Generate filename -- for toast
                final String fileName = CheckPointUtils.getDateTime();

                Toast.makeText(ViewStreamFragment.this.mapView.getContext(), "Video saved: " + fileName, Toast.LENGTH_SHORT).show();
                //enable the button if still playing, otherwise disable it
                if(mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PLAYING) {
                    Log.d(TAG, "recording done, still playing");
                    recordStopRecordBtn.setEnabled(true);
                    recordStopRecordBtn
                            .setImageDrawable(record);
                } else {
                    Log.d(TAG, "recording done, not playing");
                    recordStopRecordBtn.setEnabled(false);
                    recordStopRecordBtn.setImageDrawable(recordDisabled);
                }
                // Refreshes the indicators so the status blocks show the recording has ended.
                refreshRecordingIndicators();

            }
        });
    }

    @Override
    public void onVideoRecordingError() {
        //do nothing for now...
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        //do nothing
    }

    /**
     * Hides the progress bar and waits 200 ms before videoStart, passing MjpegViewHandler as the
     * handler that receives state changes.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //start the stream
        Log.d(TAG,"Surface Created");
        progressBar.setVisibility(View.GONE);
        videoStatus.setText("Video Stream Prepared");
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoStart(MjpegViewHandler);
            }
        },200);
    }

    /**
     * Does nothing until setThread has created the thread, which first happens in the delayed
     * videoStart.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //pass the new size to the video thread if it exists
        if(mjpegViewThread != null) {
            mjpegViewThread.setViewSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A recording still in progress is told to finish before the thread is stopped.
        super.onDestroy();
        if(mjpegViewThread != null) {
            if(currentRecordState == RecorderState.RECORDING) {
                mjpegViewThread.timeToFinishRecording();
            }
            mjpegViewThread.stopRunning();
        }
        // Manual recordings are stopped per camera number whatever camera is currently selected,
        // so neither is left running after the fragment is gone.
        if(NetworkManager.getInstance().isCamera1ManuallyRecording()) {
            NetworkManager.getInstance().manualStopRecord(1);
        }
        if(NetworkManager.getInstance().isCamera2ManuallyRecording()) {
            NetworkManager.getInstance().manualStopRecord(2);
        }
        AlertManager.getInstance().deregisterMotionAlertsListener(this);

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
        //if currently recording, then pause the recording and save the file
        if(currentRecordState == RecorderState.RECORDING) {
            // Takes the stop branch of toggleRecord, which asks NetworkManager to stop the
            // selected camera's manual recording.
            toggleRecord();
        }
        //pause the stream
        Thread thread = new Thread(new Runnable() {
            // videoStop blocks on join until the video thread ends, so it runs on a separate
            // thread and onPause returns right away.
            @Override
            public void run() {
                videoStop();
            }
        });
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces anything already in the container and inflates with the plugin inflater, so the
     * layout resolves against the plugin's resources.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            container.removeAllViews();
        }

        //inflate a new view and save the reference to a view var
        view = pluginInflater.inflate(R.layout.view_stream_fragment_view, null);

        //hide the action bar if present
        if (mapView.getActionBarHeight() > 0) {
            // Sent only when the map view reports a visible action bar.
            Intent intent = new Intent("com.galdetix.android.tools.TOGGLE_ACTIONBAR");
            AtakBroadcast.getInstance().sendBroadcast(intent);
        }

        //init views

        //progress bar and status for when video stream is being showed
        progressBar = view.findViewById(R.id.videoProgressBar);
        // Each view ID below must exist in view_stream_fragment_view; a missing one makes the
        // later setText or setOnClickListener calls fail.
        videoStatus = view.findViewById(R.id.videoStatus);
        recordStopRecordBtn = view.findViewById(R.id.recordStopRecord);
        snapshotBtn = view.findViewById(R.id.snapShot);
        camera1ViewBtn = view.findViewById(R.id.viewCamera1Btn);
        camera2ViewBtn = view.findViewById(R.id.viewCamera2Btn);
        camera1FeedBtn = view.findViewById(R.id.cam1_feeds_button);
        camera2FeedBtn = view.findViewById(R.id.cam2_feeds_button);

        TextView cameraName1 = view.findViewById(R.id.cameraName1);
        TextView cameraName2 = view.findViewById(R.id.cameraName2);

        autoRecordingStatusTVCamera1 = view.findViewById(R.id.autoRecordStatus1);
        // Each status starts as idle (green "Not Recording" or "No Motion") until
        // refreshRecordingIndicators sees live sensor data.
        autoRecordingStatusTVCamera1.setText("Not Recording");
        autoRecordingStatusTVCamera1.setTextColor(Color.GREEN);

        autoRecordingStatusTVCamera2 = view.findViewById(R.id.autoRecordStatus2);
        autoRecordingStatusTVCamera2.setText("Not Recording");
        autoRecordingStatusTVCamera2.setTextColor(Color.GREEN);

        eventStatusTVCamera1 = view.findViewById(R.id.eventStatus1);
        eventStatusTVCamera1.setText("No Motion");
        eventStatusTVCamera1.setTextColor(Color.GREEN);

        eventStatusTVCamera2 = view.findViewById(R.id.eventStatus2);
        eventStatusTVCamera2.setText("No Motion");
        eventStatusTVCamera2.setTextColor(Color.GREEN);

        memoryUsage = view.findViewById(R.id.memoryUsage);

        String prefCameraName1 = sharedPreferences.getString(
                "checkpoint_camera_name_1", null);
        String prefCameraName2 = sharedPreferences.getString(
                "checkpoint_camera_name_2", null);

        // When no name is stored, the layout's own text is kept.
        if(prefCameraName1!=null) {
            cameraName1.setText(prefCameraName1);
        }
        if(prefCameraName2!=null) {
            cameraName2.setText(prefCameraName2);
        }

        //initialize drawables
        selectedDrawable = new GradientDrawable();
        // Both drawables share a 1-pixel white border and differ only in fill.
        selectedDrawable.setStroke(1, Color.WHITE);
        selectedDrawable.setColor(Color.parseColor("#000080"));
        notSelectedDrawable = new GradientDrawable();
        notSelectedDrawable.setStroke(1, Color.WHITE);
        notSelectedDrawable.setColor(Color.TRANSPARENT);

        //show the current stream that is selected
        currentlySelectedCamera = Integer.parseInt(sharedPreferences.getString(
                "checkpoint_selected_camera_number", "1"));

        // The default preference "1" selects camera 1. Any stored number other than 1 is shown as
        // camera 2 here, and a non-numeric value makes parseInt throw.
        RelativeLayout statusBlock1 = view.findViewById(R.id.statusBlock1);
        RelativeLayout statusBlock2 = view.findViewById(R.id.statusBlock2);
        if(currentlySelectedCamera == 1) {
            statusBlock1.setBackground(selectedDrawable);
            camera1ViewBtn.setEnabled(false);
            statusBlock2.setBackground(notSelectedDrawable);
            camera2ViewBtn.setEnabled(true);
        } else {
            statusBlock1.setBackground(notSelectedDrawable);
            camera1ViewBtn.setEnabled(true);
            statusBlock2.setBackground(selectedDrawable);
            camera2ViewBtn.setEnabled(false);
        }

        // Every button routes to onClick, which picks the action by view ID.
        recordStopRecordBtn.setOnClickListener(this);
        snapshotBtn.setOnClickListener(this);
        camera1ViewBtn.setOnClickListener(this);
        camera2ViewBtn.setOnClickListener(this);
        camera1FeedBtn.setOnClickListener(this);
        camera2FeedBtn.setOnClickListener(this);

        // Icons are decoded from the plugin resources, not the host's, which is why the resources
        // passed to initialize are used.
        record = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                R.drawable.video_record));
        recordDisabled = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                R.drawable.video_record_disabled));
        recordStop = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                R.drawable.video_record_stop));

        snapshot = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                R.drawable.snapshot));

        snapshotDisabled = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                R.drawable.snapshot_disabled));

        // These images are only available once this block has assigned them, which the null checks
        // in refreshRecordingIndicators depend on.
        autoRecordingStatusIVCamera1 = view.findViewById(R.id.autoRecordStatusImage1);
        autoRecordingStatusIVCamera2 = view.findViewById(R.id.autoRecordStatusImage2);

        eventStatusIVCamera1 = view.findViewById(R.id.eventStatusImage1);
        eventStatusIVCamera2 = view.findViewById(R.id.eventStatusImage2);
        autoRecordingStatusIVCamera1.setImageDrawable(recordDisabled);
        autoRecordingStatusIVCamera2.setImageDrawable(recordDisabled);
        eventStatusIVCamera1.setImageDrawable(recordDisabled);
        eventStatusIVCamera2.setImageDrawable(recordDisabled);


        recordStopRecordBtn
                .setImageDrawable(recordDisabled);
        snapshotBtn.setImageDrawable(snapshotDisabled);

        //Make sure the buttons for recording and showing a snapshot are disabled on startup
        recordStopRecordBtn.setEnabled(false);
        // Both buttons stay disabled until MjpegViewHandler receives CONNECTED.
        snapshotBtn.setEnabled(false);

        //refresh recording indicators on new view
        refreshRecordingIndicators();
        //setup the video stream
        setupVideoStream();

        Log.d(TAG,"View Created");

        //return the inflated view
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Creates the mjpegViewThread if it does not exist yet
     */
    private void setThread() {
        // Runs on every videoStart, but a new thread is built only after videoStop has cleared the
        // previous one; a Java thread cannot be started twice.
        Log.d(TAG,"Setting Thread");
        if (mjpegViewThread == null) {
            mjpegViewThread = new MjpegViewThread(surfaceHolder, surfaceView, this, this, sharedPreferences, currentlySelectedCamera);
            // Must follow the construction, because setDisplayMode does nothing while
            // mjpegViewThread is null.
            setDisplayMode(SIZE_FIT);
            // mCallback is static on MjpegViewThread, so this assignment replaces the callback for
            // every thread instance.
            MjpegViewThread.mCallback = new MjpegCallback() {
                public void onStateChange(int state) {
                    // The int is used as an enum ordinal, for example 2 becomes CONNECTED.
                    // Reordering State changes this mapping, and a value outside 0 to 4 throws.
                    ViewStreamFragment.this.state = State.values()[state];

                    // On an error the stream is closed and cleared here, so videoStop finds it
                    // null and does not close it again.
                    if(ViewStreamFragment.this.state == State.CONNECTION_ERROR) {
                        if (mjpegInputStream != null) {
                            try {
                                mjpegInputStream.close();
                            } catch(IOException ignored) {
                                //nothing can be done here anyway
                            }
                        }

                        mjpegInputStream = null;
                    }

                    // Forwards the new state to the parent handler, which adjusts the buttons.
                    alertState();
                }
            };
        }
    }

    /**
     * Cleans up all the mess we made in memory
     */
    public void videoStop() {
        // Announces STOPPING_PROGRESS first so the handler disables the record and snapshot
        // buttons before shutdown starts.
        Log.d("State : ","Stop");
        this.state = State.STOPPING_PROGRESS;
        alertState();

        //try to shutdown the video thread
        if(this.mjpegViewThread != null) {
            // stopRunning signals the loop, and join then waits for the thread to end. The loop
            // retries join after every interrupt until it returns.
            this.mjpegViewThread.stopRunning();

            boolean retry = true;

            while(retry) {
                try {
                    this.mjpegViewThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error joining thread: " + e);
                }
            }

            // Clearing the reference lets the next setThread build a fresh thread.
            this.mjpegViewThread = null;
        }

        //close the stream
        if (this.mjpegInputStream != null) {
            try {
                this.mjpegInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing inputStream: " + e);
            }
        }

        //dump it all
        this.mjpegInputStream = null;

        //cancel the async task
        try {
            // If no task was ever started, the null reference throws inside this try and the
            // generic catch logs it.
            this.streamReaderAsyncTask.cancel(true);
            this.suspending = false;
        } catch(Exception e) {
            Log.e(TAG, "Error while cancelling Async Task: " + e);
        }

        // Ends in DISCONNECTED, which the handler only logs.
        this.state = State.DISCONNECTED;

        alertState();
    }

    /**
     * Sets the display mode
     *
     * @param mode
     */
    public void setDisplayMode(int mode) {
        // Writes MjpegViewThread's static displayMode, which all thread instances share. It only
        // takes effect once a thread exists.
        if (mjpegViewThread != null) {
            MjpegViewThread.displayMode = mode;
        }
    }

    /**
     * Starts the video thread and kicks off the async http client.
     * Passes in the parent handler to provide a loose coupling for the updates of state.
     *
     * @param parentHandler
     */
    public void videoStart(Handler parentHandler) {
        // Kept so that alertState, in both this class and the task, can report to this handler;
        // before this call alertState sends nothing.
        this.handler = parentHandler;

        String prefSelectedCameraNumber = sharedPreferences.getString(
                "checkpoint_selected_camera_number", null);
        String url = "";
        // Both cameras share checkpoint_camera_url and differ only by port preference. A missing
        // value is concatenated as the text "null", and an unset camera number leaves url empty,
        // which fails in the task and ends in CONNECTION_ERROR. java.net.URL lowercases the
        // scheme, so "Http" is accepted.
        if("1".equals(prefSelectedCameraNumber)) {
            //get preferences
            String prefCameraUrl1 = sharedPreferences.getString(
                    "checkpoint_camera_url", null);

            String prefCameraPort1 = sharedPreferences.getString(
                    "checkpoint_camera_port_1",null);
            url = "Http://"
                    + prefCameraUrl1
                    + ":"
                    + prefCameraPort1;

        } else if ("2".equals(prefSelectedCameraNumber)) {
            //get preferences
            String prefCameraUrl2 = sharedPreferences.getString(
                    "checkpoint_camera_url", null);

            String prefCameraPort2 = sharedPreferences.getString(
                    "checkpoint_camera_port_2",null);
            url = "Http://"
                    + prefCameraUrl2
                    + ":"
                    + prefCameraPort2;

        } else {
            Log.e(TAG,"Selected Camera Preference Is Not Set");
        }

        Log.d(TAG,"Stream url" +  url);
        // suspending is set in the task's doInBackground and cleared only after a successful
        // connect or by videoStop. After a failed attempt, further starts are skipped until
        // videoStop runs.
        if(!this.suspending) {
            this.setThread();

            // A new AsyncTask is created each time, because one instance can be executed only
            // once.
            this.streamReaderAsyncTask = new StreamReadAsyncTask();
            this.streamReaderAsyncTask.execute(url);
        }
    }

    /**
     * A helper to shorten the process of alerting the parent listener.
     */
    private void alertState() {
        // Sends the state's enum name, which MjpegViewHandler matches as a string.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = state.toString();
            handler.sendMessage(msg);
        }
    }

    /**
     * The heart of the streaming functionality for this plugin.
     * <p>
     * Simply put:
     * - Tries to connect to the stream as an async task.
     * - Check the response code. If code is 200, then we are good
     * - Return nothing concrete to the interface
     */
    public class StreamReadAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Helper function for the sake of avoiding verbosity
         */
        public void alertState() {
            // Same behaviour as the fragment's alertState, reading the fragment's state and
            // handler.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = ViewStreamFragment.this.state.toString();
                handler.sendMessage(msg);
            }
        }

        /**
         * Runs off the UI thread: it marks the start as in progress, opens the connection with
         * 5-second connect and read timeouts, and reports CONNECTION_PROGRESS, then CONNECTED or
         * CONNECTION_ERROR.
         */
        @Override
        protected Void doInBackground(String... urls) {
            try {
                //set a flag
                ViewStreamFragment.this.suspending = true;

                // Reported before the URL is parsed, so even a malformed URL produces a
                // CONNECTION_PROGRESS message before the error.
                ViewStreamFragment.this.state = State.CONNECTION_PROGRESS;

                //update the state
                alertState();

                //log the URL just because
                Log.d(TAG,"Url: " + urls[0]);

                //hook up the URL for the sake of getting a response code
                URL obj = new URL(urls[0]);
                // getResponseCode below performs the request; the code is read once for the log
                // and once for the check.
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);

                Log.d(TAG,"Response Code: " + con.getResponseCode());
                // Any status other than 200 is treated as a failed connection, and the connection
                // is released.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    ViewStreamFragment.this.state = State.CONNECTION_ERROR;

                    //update the state
                    alertState();

                    con.disconnect();
                    return null;
                }

                // CONNECTED is reported before the input stream is attached, so the handler may
                // enable the buttons slightly before frames flow.
                ViewStreamFragment.this.state = State.CONNECTED;

                //update the state
                alertState();

                //saddle up the stream
                ViewStreamFragment.this.mjpegInputStream = new MjpegInputStream(con.getInputStream());
                // The thread draws from this stream once onPostExecute starts it.
                ViewStreamFragment.this.mjpegViewThread.setInputStream(ViewStreamFragment.this.mjpegInputStream);
            } catch (Exception e) {
                // Every exception, including a malformed URL, a timeout or an I/O failure, ends in
                // CONNECTION_ERROR.
                ViewStreamFragment.this.state = State.CONNECTION_ERROR;

                //update the state
                alertState();
            }

            return null;
        }


        /**
         * Runs on the UI thread and starts the video thread only if the state is still CONNECTED,
         * so a stop or an error in the meantime prevents the start.
         */
        @Override
        protected void onPostExecute(Void result) {
            //only if we have a connection
            if (ViewStreamFragment.this.state == State.CONNECTED) {
                // A thread that was already started throws IllegalThreadStateException; the
                // listener is then asked to change the stream as a way to recover.
                if (mjpegViewThread != null) {
                    try {
                        //saddle up the thread
                        mjpegViewThread.start();

                    } catch (IllegalThreadStateException e) {
                        Log.e(TAG,"Illegal Thread State Exception: " + e + "\n Attempting To Recover");
                        changeStreamListener.onChangeStreamCallback();
                    }
                }

                //reset flag
                ViewStreamFragment.this.suspending = false;
            }
        }
    }
}
