/*
 * Turns comma-separated sensor messages into local alerts. Each message is queued onto one worker
 * thread, split into an Alert and matched to a configured sensor's metadata. A match can then
 * drive vibration, an audio clip, MJPEG recording or snapshots, and callbacks to registered
 * listeners. A start or motion event sets the sensor's alerting flag and an end event clears it,
 * so that flag is the state the two paths share. Recording uses two maps keyed by sensor UID, one
 * for the recording thread and one for its input stream, which videoStop tears down together. init
 * must run before messages arrive, since the alert paths read the preferences, context and map
 * view it stores.
 */
package com.galdetix.android.checkpoints.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.galdetix.android.checkpoints.network.IMotionAlerts;
import com.galdetix.android.checkpoints.network.MjpegAutoRecordThread;
import com.galdetix.android.checkpoints.objects.Alert;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.checkpoints.simplemjpegview.ISnapShotCallback;
import com.galdetix.android.checkpoints.simplemjpegview.IVideoRecordCallback;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegInputStream;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.maps.MapView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared instance, reached through getInstance, holds the listeners, the recording maps and
 * the objects passed to init.
 */
public class AlertManager implements SharedPreferences.OnSharedPreferenceChangeListener,
        ISnapShotCallback, IVideoRecordCallback{

    private static final String TAG = "AlertManager";

    private static AlertManager instance;

    private Context pluginContext;
    private MapView mapView;
    private Resources resources;

    private SharedPreferences sharedPreferences;

    /**
     * Read once in init from cp_vibration_supported, and the preference listener below does not
     * refresh it, so it keeps that value until init runs again.
     */
    private boolean vibrationSupported = false;
    private Vibrator vibrator = null;

    /**
     * Copy-on-write, so listeners can register or deregister from another thread while the worker
     * iterates, and each notify loop sees a snapshot of the list.
     */
    private CopyOnWriteArrayList<IMotionAlerts> motionAlertsListeners;

    private final ExecutorService msgParserExecutor = Executors.newSingleThreadExecutor();

    private AlertManager(){
        motionAlertsListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Keyed by sensor UID. Only code reached from the parser worker touches these maps, including
     * the StreamReadSetupThread constructor, which runs on the thread that creates it. A repeated
     * start for one UID cannot replace an entry, because the alerting flag skips it until an end
     * clears it.
     */
    private HashMap<String, MjpegAutoRecordThread> recordingThreads = new HashMap<>();
    private HashMap<String, MjpegInputStream> recordingStreams = new HashMap<>();

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AlertManager getInstance(){
        if(instance == null){
            instance = new AlertManager();
        }
        return instance;
    }

    public void init(MapView mapView, Resources resources, Context pluginContext,
                     SharedPreferences sharedPreferences, Vibrator vibrator){
        this.mapView = mapView;
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.sharedPreferences = sharedPreferences;
        this.vibrator = vibrator;

        // Paired with the unregister in onDestroy.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        vibrationSupported = sharedPreferences.getBoolean("cp_vibration_supported", false);

    }

    public void onDestroy(){
        if(sharedPreferences != null){
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Preference changes need no handling here, because every alert preference except vibration
     * support is read again each time it is used.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    public void registerMotionAlertsListener(IMotionAlerts motionAlertsListener){
        motionAlertsListeners.add(motionAlertsListener);
    }

    public void deregisterMotionAlertsListener(IMotionAlerts motionAlertsListener){
        motionAlertsListeners.remove(motionAlertsListener);

    }

    public void parseMessage(final String message){
        // Messages are parsed one at a time, in the order they arrive, on one worker thread, so
        // alerts, recording setup and the blocking join in videoStop never run on the caller's
        // thread, and an end is handled only after the start before it.
        msgParserExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, message);
                // A message must split into exactly six fields: event, camera number, product,
                // address, port and UID. Any other count is dropped without a log line. For
                // example, a message ending in a comma, with an empty UID, splits into five fields
                // because split drops trailing empty strings, so it is ignored.
                String[] msgArray = message.split(",");

                if(msgArray.length == 6){
                    String event = msgArray[0];
                    String camNum = msgArray[1];
                    String product = msgArray[2];
                    String ipAddress = msgArray[3];
                    String port = msgArray[4];
                    String uid = msgArray[5];


                    // Any product other than cp is logged and skipped.
                    if(product.equals("cp")) {
                        Alert alert = new Alert(event, camNum, product, ipAddress, port, uid);
                        parseAlert(alert);
                    }
                    else{
                        Log.d(TAG, "Different Product Discard");
                    }
                }
            }
        });
    }


    private void parseAlert(Alert alert){
        if(alert.getEvent().equals("event_start")){
            notifyEventStarted(alert);
        }

        else if(alert.getEvent().equals("event_end")){
            notifyEventEnded(alert);
        }

        else if(alert.getEvent().equals("motion_detected")){
            // motion_detected takes the same path as event_start, so a later event_end clears it.
            notifyMotionDetected(alert);
        }else {
            Log.d(TAG,"Unknown Event, Discarding");
        }
    }
    private void notifyMotionDetected(Alert alert){
        Log.d(TAG, "Motion Detected");
        notifyEventStarted(alert);
    }

    private void notifyEventStarted(Alert alert){

        Log.d(TAG, "Event Start");

        // Metadata is stored under a key made of the message's UID followed by spi.
        SensorMetaData sensorMetaData = SensorMetaDataManager.getInstance().getSensorMetaData(alert.getUid() + "spi");

        if(sensorMetaData != null){
            // check first so we don't get multiple event starts from same source
            if(!sensorMetaData.isAlerting()) {

                sensorMetaData.setAlerting(true);

                // Unsubscribed sensors still become alerting and still notify listeners, but they
                // get no vibration, sound or recording.
                if (sensorMetaData.isSubscribed()) {
                    vibrate();
                    audio(sensorMetaData.getAlertAudioFileName());

                    startRecordAndSnap(sensorMetaData, alert.getCamNum());
                }
                // Listeners are called on the parser worker thread, not the UI thread.
                for (IMotionAlerts listener : motionAlertsListeners) {
                    listener.onEventStarted();
                }
            }
        }
        else{
            // This happens when we see an alert on a sensor we haven't configured
            Log.d(TAG, "no metadata matching alert");
        }
    }


    private void notifyEventEnded(Alert alert){
        Log.d(TAG, "Event End");
        SensorMetaData sensorMetaData = SensorMetaDataManager.getInstance().getSensorMetaData(alert.getUid() + "spi");

        if(sensorMetaData != null){
            // Only an alerting sensor is ended, so a stray or repeated end is ignored. For an
            // unsubscribed sensor the maps hold nothing, so stopRecord only logs and clears the
            // recording flag.
            if(sensorMetaData.isAlerting()) {
                sensorMetaData.setAlerting(false);

                stopRecord(sensorMetaData);

                for (IMotionAlerts listener : motionAlertsListeners) {
                    listener.onEventEnded();
                }
            }
        }
        else{
            // This happens when we see an alert on a sensor we haven't configured
            Log.d(TAG, "no metadata matching alert");
        }
    }

    private void vibrate(){
        String vibrationPreferenceString = sharedPreferences.getString(
                "checkpoint_auto_vibrate_camera_1", "on");

        // Vibrates for 1000 ms. The preference counts as on when unset, but nothing happens unless
        // support was recorded at init and a Vibrator was supplied. API 26 and later take a
        // VibrationEffect, and older versions use the millisecond overload.
        if(vibrationSupported && vibrationPreferenceString.equals("on") && vibrator != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                vibrator.vibrate(VibrationEffect.createOneShot(
                        1000, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else{
                vibrator.vibrate(1000);
            }
        }
    }

    private void audio(String audioFileName){
        String audioPreferenceString = sharedPreferences.getString(
                "checkpoint_audio_alert_camera_1", "on");

        if(audioPreferenceString.equals("on")) {
            // The name default selects klaxon.mp3, and any other name is used as a file name
            // inside the audio alert directory.
            String audioFile = audioFileName.equals("default") ?
                    "klaxon" + ".mp3" : audioFileName;

            MediaPlayer customPlayer = MediaPlayer.create(pluginContext,
                    Uri.parse(CheckPointUtils.getAudioAlertFilesDir() + File.separator + audioFile));

            // create() returns null when the file is missing or cannot be played.
            if (customPlayer != null) {
                // Each alert creates its own player and releases it when playback finishes, so
                // overlapping alerts do not share a player.
                customPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                customPlayer.start();
            }
        }
    }

    private void startRecordAndSnap(SensorMetaData sensorMetaData, String camNum){

        // Only the strings 1 and 2 are mapped, so Unknown, 3 or an empty field all give camera 1.
        int mCamNum = 1;
        if(!camNum.equals("Unknown")){
            if(camNum.equals("1")){
                mCamNum = 1;
            }
            else if(camNum.equals("2")){
                mCamNum = 2;
            }
        }

        // If the record preference is unset, or is neither on nor off, both branches are skipped
        // and nothing is recorded or snapped.
        String autoVideoRecordPreferences = sharedPreferences.getString(
                "checkpoint_auto_record_camera_1", null);

        String autoSnapShotPreferences = sharedPreferences.getString(
                "checkpoint_auto_snapshot_camera_1", null);

        if(autoVideoRecordPreferences !=null &&
                autoVideoRecordPreferences.equals("on") ){
            // if auto video recording is on then
            // ...start new recording
            // ...and auto snapshot if that is on


            Log.d(TAG, "Auto Record Is On");
            MjpegAutoRecordThread autoRecordThread = new MjpegAutoRecordThread(this , this,
                    sharedPreferences, mCamNum);

            // The thread must be in the map before videoStart, because the stream setup looks it
            // up by UID to attach the stream and start it. Recording then runs until the end event
            // calls stopRecord.
            recordingThreads.put(sensorMetaData.getSensorUID(), autoRecordThread);

            videoStart(sensorMetaData);

            autoRecordThread.startRecording();

            if (autoSnapShotPreferences != null &&
                    autoSnapShotPreferences.equals("on") ){
                // also start an auto snapshot if we should
                autoRecordThread.startSnapShot();
            }
            sensorMetaData.setRecording(true);

        }
        else if(autoVideoRecordPreferences !=null &&
                autoVideoRecordPreferences.equals("off") ){
            // if we are not doing auto video, still make an auto video recording...
            // but only if we have auto snap shot on

            Log.d(TAG, "Auto Record Is Off");
            // With recording off but snapshot on, the thread is set up only for a snapshot, then
            // told to finish and stopped at once. Because videoStop joins it, the worker blocks
            // here until that thread exits.
            if (autoSnapShotPreferences != null &&
                    autoSnapShotPreferences.equals("on") ){
                MjpegAutoRecordThread autoRecordThread = new MjpegAutoRecordThread(this , this,
                        sharedPreferences, mCamNum);

                recordingThreads.put(sensorMetaData.getSensorUID(), autoRecordThread);

                videoStart(sensorMetaData);

                autoRecordThread.startSnapShot();

                autoRecordThread.timeToFinishRecording();

                videoStop(sensorMetaData);

            }
        }
    }

    /**
     * Finishing is requested before videoStop, because videoStop stops the thread and waits for
     * it. The recording flag is cleared whether or not a thread existed.
     */
    private void stopRecord(SensorMetaData sensorMetaData){
        MjpegAutoRecordThread autoRecordThread = recordingThreads.get(sensorMetaData.getSensorUID());
        if(autoRecordThread != null){
            autoRecordThread.timeToFinishRecording();
        }
        videoStop(sensorMetaData);
        sensorMetaData.setRecording(false);
    }

    private void videoStart(SensorMetaData sensorMetaData){

        StringBuilder builder = new StringBuilder("Http://");

        builder.append(sensorMetaData.getVideoAddress());
        builder.append(":");
        builder.append(sensorMetaData.getVideoPort());

        // All connection work happens in the constructor, so it runs here on the worker and is
        // finished before videoStart returns. The start call adds nothing, since the class does
        // not override run.
        StreamReadSetupThread setupThread = new StreamReadSetupThread(
                sensorMetaData.getVideoAddress(), builder.toString(),
                sensorMetaData.getContactCallsign(), sensorMetaData.getSensorUID());

        setupThread.start();

    }

    private void videoStop(SensorMetaData sensorMetaData){

        // stop the video recording
        MjpegAutoRecordThread autoThread = recordingThreads.get(sensorMetaData.getSensorUID());
        if(autoThread != null){
            autoThread.stopRunning();
            boolean retry = true;
            // The join is retried after an interruption, so this always waits for the recording
            // thread to exit. The interrupt is only logged.
            while(retry){
                try{
                    autoThread.join();
                    retry = false;
                }catch (InterruptedException ex){
                    Log.e(TAG, "Error joining thread 1: " + ex);
                }
            }
            // Removing the entries lets the next start for this sensor store fresh ones.
            recordingThreads.remove(sensorMetaData.getSensorUID());
        }
        else{
            Log.e(TAG, "Auto Record Thread is null");
        }

        // The stream is closed only after the thread that reads it has exited.
        MjpegInputStream autoInputStream = recordingStreams.get(sensorMetaData.getSensorUID());

        if(autoInputStream !=null){
            try {
                autoInputStream.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error closing inputStream 1: " + ex);
            }
            recordingStreams.remove(sensorMetaData.getSensorUID());
        }else{
            Log.e(TAG, "Auto Input Stream is null");
        }
    }


    public class StreamReadSetupThread extends Thread{
        public StreamReadSetupThread(String ipAddress, String videoUrl, String callsign, String uid){
            try {
                URL url = null;
                Log.d(TAG, "Connecting to: " + videoUrl);
                url = new URL(videoUrl);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                // The five-second connect and read timeouts bound how long the worker can block
                // here.
                urlc.setConnectTimeout(5000);
                urlc.setReadTimeout(5000);

                Log.d(TAG,"Response Code: " + urlc.getResponseCode());
                // A non-200 code is only logged, and reading the stream still goes ahead.
                if(urlc.getResponseCode() != 200){//Make sure the the server responded OK
                    Log.e(TAG,"error connecting to auto record stream: " + urlc.getResponseCode());
                }

                //Get the input stream that was returned
                MjpegInputStream mjpegInputStream = new MjpegInputStream(urlc.getInputStream());

                MjpegAutoRecordThread autoInputThread = recordingThreads.get(uid);
                if(autoInputThread != null){
                    autoInputThread.setInputStream(
                            mjpegInputStream, ipAddress, callsign);

                    //start the thread
                    autoInputThread.start();
                }
                else {
                    Log.e(TAG, "autoInputThread is null");
                }

                // The stream is stored even when no thread was found, so videoStop can still close
                // it.
                recordingStreams.put(uid, mjpegInputStream);

            } catch (Exception e) {
                Log.e(TAG, "error connecting to auto record stream");
            }
        }
    }

    @Override
    public void onSnapShotDone(final String filename) {
        // Posting to the map view runs the toast on that view's thread, whichever thread delivered
        // the callback.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapView.getContext(),"Snapshot saved: " + filename
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSnapShotError(final String filename) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapView.getContext(),"could not save snapshot: " + filename
                        , Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onVideoRecordingDone() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mapView.getContext(),"Video saved to CheckPoints/VideoRecordings"
                        , Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Recording errors produce no message.
     */
    @Override
    public void onVideoRecordingError() {

    }
}
