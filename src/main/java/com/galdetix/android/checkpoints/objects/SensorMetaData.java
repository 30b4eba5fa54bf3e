package com.galdetix.android.checkpoints.objects;

import android.util.Log;

import java.util.UUID;

/**
 * Holds one sensor's CoT details as received, all kept as strings, plus local state such as stale,
 * alerting, subscription and recording. Two clocks are kept: sensorReceivedTime and receivedTime.
 */
public class SensorMetaData {

    private static final String TAG = "SensorMetaData";

    // CoT Details

    // Sensor UID: A unique string identifier for the sensor.
    private String sensorUID;
    // Sensor Type: Describes the type of sensor.
    private String sensorType;
    // Sensor Time: Timestamp indicating when the sensor data was detected.
    private String sensorTime;
    // Sensor Start: Timestamp indicating when the sensor was initialized.
    private String sensorStart;
    // Sensor Stale: Timestamp indicating when the sensor data is considered outdated.
    private String sensorStale;
    // Point Latitude: Geographical latitude coordinate of the sensor.
    private String pointLat;
    // Point Longitude: Geographical longitude coordinate of the sensor.
    private String pointLon;
    // Point HAE (Height Above Ellipsoid): Altitude above the WGS-84 ellipsoid in meters.
    private String pointHae;
    // Point CE (Circular Error): Horizontal error circle around the point in meters.
    private String pointCe;
    // Point LE (Linear Error): Vertical error in meters around the elevation value.
    private String pointLe;
    // Contact Callsign: Radio call sign associated with the sensor.
    private String contactCallsign;
    // Azimuth: Directional angle in degrees from the reference direction to the sensor's line of sight.
    private String azimuth;
    // Video UID: A unique string identifier for the video feed associated with the sensor.
    private String videoUID;
    // Video Protocol: Specifies the communication protocol used by the video feed.
    private String videoProtocol;
    // Video Alias: An alias name for the video feed associated with the sensor.
    private String videoAlias;
    // Video Address: The address or IP of the video feed.
    private String videoAddress;
    // Connection Entry UID: Unique identifier for the connection entry.
    private String connectionEntryUID;
    // Video Port: A String indicating the port number used for the video stream.
    private String videoPort;

    /**
     * Epoch milliseconds. After updateValues this always equals receivedTime. It has no setter, so
     * only the constructors and updateValues change it.
     */
    private long sensorReceivedTime = 0;

    private boolean isHandJam = false;
    private boolean isStale = false;
    private boolean isAlerting = false;
    /**
     * New sensors start subscribed. Callers must clear this explicitly to opt out.
     */
    private boolean isSubscribed = true;
    /**
     * Alert audio starts as "default" until a caller sets another file name.
     */
    private String alertAudioFileName = "default";
    private boolean isRecording = false;

    /**
     * Wall-clock milliseconds of the last construction or update from CoT. The hand-jam
     * constructor does not set it, so it stays 0 there until set or updated.
     */
    private long receivedTime;
    /**
     * Null until setLastTargetUID is called. No constructor sets it.
     */
    private String lastTargetUID;


    // create a new hand-jammed SensorMetaData object with default values
    public SensorMetaData(String contactCallsign, String videoAddress,
                          String videoPort, 
                          long sensorReceivedTime) {        
        // Every CoT field is filled with "Unknown" first, so getters for fields the caller does
        // not supply never return null.
        this.sensorUID = "Unknown";
        this.sensorType = "Unknown";
        this.sensorTime = "Unknown";
        this.sensorStart = "Unknown";
        this.sensorStale = "Unknown";
        this.pointLat = "Unknown";
        this.pointLon = "Unknown";
        this.pointHae = "Unknown";
        this.pointCe = "Unknown";
        this.pointLe = "Unknown";
        this.contactCallsign = "Unknown";
        this.azimuth = "Unknown";
        this.videoUID = "Unknown";
        this.videoProtocol = "Unknown";
        this.videoAlias = "Unknown";
        this.videoAddress = "Unknown";
        this.connectionEntryUID = "Unknown";
        this.videoPort = "Unknown";
        this.sensorReceivedTime = 0;

        // use the given values to override some of the defaults
        isHandJam = true;
        isStale = false;
        // A random UUID gives each hand-jammed sensor its own UID. The "-checkpoints" suffix makes
        // these UIDs recognisable by their ending.
        sensorUID = UUID.randomUUID().toString() + "-checkpoints";
        this.contactCallsign = contactCallsign;
        this.videoAddress = videoAddress;
        this.videoPort = videoPort;
        this.sensorReceivedTime = sensorReceivedTime;
    }

    // Parameterized constructor
    public SensorMetaData(String sensorUID, String sensorType, String sensorTime, String sensorStart,
                          String sensorStale, String pointLat, String pointLon, String pointHae,
                          String pointCe, String pointLe, String contactCallsign, String azimuth,
                          String videoUID, String videoProtocol, String videoAlias, String videoAddress,
                          String connectionEntryUID, String videoPort, long sensorReceivedTime) {
        this.sensorUID = sensorUID;
        this.sensorType = sensorType;
        this.sensorTime = sensorTime;
        this.sensorStart = sensorStart;
        this.sensorStale = sensorStale;
        this.pointLat = pointLat;
        this.pointLon = pointLon;
        this.pointHae = pointHae;
        this.pointCe = pointCe;
        this.pointLe = pointLe;
        this.contactCallsign = contactCallsign;
        this.azimuth = azimuth;
        this.videoUID = videoUID;
        this.videoProtocol = videoProtocol;
        this.videoAlias = videoAlias;
        this.videoAddress = videoAddress;
        this.connectionEntryUID = connectionEntryUID;
        this.videoPort = videoPort;
        this.sensorReceivedTime = sensorReceivedTime;
        // Stamped at construction, so the object counts as freshly received from the moment it is
        // built.
        this.receivedTime = System.currentTimeMillis();
    }

    /**
     * Copies every CoT field from newValues, including sensorUID, and marks the sensor fresh.
     * Local state is left untouched: hand-jam, alerting, subscribed, recording, audio file and
     * lastTargetUID. newValues must not be null. sensorReceivedTime takes the local receive time,
     * not the value carried by newValues.
     */
    public void updateValues(SensorMetaData newValues)
    {
        // Captured once before anything else, so receivedTime and sensorReceivedTime end up with
        // the same value.
        receivedTime = System.currentTimeMillis();

        // Logs only on the stale-to-fresh transition. Repeated updates to an already fresh sensor
        // stay silent.
        if(isStale) {
            Log.d(TAG, "Received Update, No Longer Stale");
            this.isStale = false;
        }
        this.sensorUID = newValues.getSensorUID();
        this.sensorType = newValues.getSensorType();
        this.sensorTime = newValues.getSensorTime();
        this.sensorStart = newValues.getSensorStart();
        this.sensorStale = newValues.getSensorStale();
        this.pointLat = newValues.getPointLat();
        this.pointLon = newValues.getPointLon();
        this.pointHae = newValues.getPointHae();
        this.pointCe = newValues.getPointCe();
        this.pointLe = newValues.getPointLe();
        this.contactCallsign = newValues.getContactCallsign();
        this.azimuth = newValues.getAzimuth();
        this.videoUID = newValues.getVideoUID();
        this.videoProtocol = newValues.getVideoProtocol();
        this.videoAlias = newValues.getVideoAlias();
        this.videoAddress = newValues.getVideoAddress();
        this.connectionEntryUID = newValues.getConnectionEntryUID();
        this.videoPort = newValues.getVideoPort();
        this.sensorReceivedTime = receivedTime;
    }

    public String getSensorUID() {
        return sensorUID;
    }

    public void setSensorUID(String sensorUID) {
        this.sensorUID = sensorUID;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getSensorTime() {
        return sensorTime;
    }

    public void setSensorTime(String sensorTime) {
        this.sensorTime = sensorTime;
    }

    public String getSensorStart() {
        return sensorStart;
    }

    public void setSensorStart(String sensorStart) {
        this.sensorStart = sensorStart;
    }

    public String getSensorStale() {
        return sensorStale;
    }

    public void setSensorStale(String sensorStale) {
        this.sensorStale = sensorStale;
    }

    public String getPointLat() {
        return pointLat;
    }

    public void setPointLat(String pointLat) {
        this.pointLat = pointLat;
    }

    public String getPointLon() {
        return pointLon;
    }

    public void setPointLon(String pointLon) {
        this.pointLon = pointLon;
    }

    public String getPointHae() {
        return pointHae;
    }

    public void setPointHae(String pointHae) {
        this.pointHae = pointHae;
    }

    public String getPointCe() {
        return pointCe;
    }

    public void setPointCe(String pointCe) {
        this.pointCe = pointCe;
    }

    public String getPointLe() {
        return pointLe;
    }

    public void setPointLe(String pointLe) {
        this.pointLe = pointLe;
    }

    public String getContactCallsign() {
        return contactCallsign;
    }

    public void setContactCallsign(String contactCallsign) {
        this.contactCallsign = contactCallsign;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getVideoUID() {
        return videoUID;
    }

    public void setVideoUID(String videoUID) {
        this.videoUID = videoUID;
    }

    public String getVideoProtocol() {
        return videoProtocol;
    }

    public void setVideoProtocol(String videoProtocol) {
        this.videoProtocol = videoProtocol;
    }

    public String getVideoAlias() {
        return videoAlias;
    }

    public void setVideoAlias(String videoAlias) {
        this.videoAlias = videoAlias;
    }

    public String getVideoAddress() {
        return videoAddress;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public String getConnectionEntryUID() {
        return connectionEntryUID;
    }

    public void setConnectionEntryUID(String connectionEntryUID) {
        this.connectionEntryUID = connectionEntryUID;
    }

    public String getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(String videoPort) {
        this.videoPort = videoPort;
    }

    /**
     * Returns 0 for a hand-jammed sensor that has never been set or updated.
     */
    public long getReceivedTime() { return receivedTime; }

    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }

    public boolean isStale() { return isStale; }

    public void setStale(boolean flag) { this.isStale = flag; }

    public boolean isHandJam() { return isHandJam; }

    public void setHandJam(boolean flag) { this.isHandJam = flag; }

    public String getLastTargetUID() { return lastTargetUID; }

    public void setLastTargetUID(String uid) { this.lastTargetUID = uid; }

    /**
     * Read-only. There is no setter, so the value changes only through a constructor or
     * updateValues.
     */
    public long getSensorReceivedTime() { return sensorReceivedTime; }

    public boolean isAlerting() { return isAlerting; }

    public void setAlerting(boolean alerting) { this.isAlerting = alerting; }

    public boolean isSubscribed() { return isSubscribed; }

    public void setSubscribed(boolean subscribed) { this.isSubscribed = subscribed; }

    public String getAlertAudioFileName() { return alertAudioFileName; }

    public void setAlertAudioFileName(String alertAudioFileName) { this.alertAudioFileName = alertAudioFileName; }

    public boolean isRecording() { return isRecording; }

    public void setRecording(boolean recording) { this.isRecording = recording; }
}
