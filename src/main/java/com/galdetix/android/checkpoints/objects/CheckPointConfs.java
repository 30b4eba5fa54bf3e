/*
 * Holds configuration values exactly as they are received. Most come in pairs whose names end in 1
 * and 2 or in Two, alongside network, gateway and publish settings. Callers fill it through
 * setters that store their argument unchanged and read it back through matching getters, with no
 * parsing or checking. The marker, detection and network-type setters also write the new value to
 * the debug log. Fields not yet set read as null or false, except authoritativeDHCP and
 * selectedCam.
 */
package com.galdetix.android.checkpoints.objects;

import android.util.Log;

import java.util.Arrays;

public class CheckPointConfs {

    private static final String TAG = "CheckPointConfs";
    /**
     * Each string stays null until its setter runs, except authoritativeDHCP, which starts as
     * "none" and can later be overwritten with any value, null included.
     */
    private String fovColor1, fovColor2, fovAlpha1, fovAlpha2, markerCamera1, markerCamera2,
            authoritativeDHCP = "none", detectionCamera1, detectionCamera2, network,
            resolutionHeight, resolutionWidth, resolutionHeightTwo, resolutionWidthTwo, publishState;
    /**
     * The two alert flags start explicitly false; gatewayEnabled gets Java's default of false, so
     * isGatewayEnabled returns false before setGatewayEnabled is called.
     */
    private boolean alertTCPNotificationsEnabledCamera1 = false,
            alertTCPNotificationsEnabledCamera2 = false,
            gatewayEnabled;
    /**
     * setNetworkType keeps the caller's array itself and getNetworkType hands out that same array,
     * so a change to its elements by either side shows in both.
     */
    private String[] networkType;
    /**
     * Starts at 1; setSelectedCam stores any int without a range check.
     */
    private int selectedCam = 1;

    public void setFovColor1(String response) {
        this.fovColor1 = response;
    }

    public void setFovColor2(String response) {
        this.fovColor2 = response;
    }

    public void setFovAlpha1(String response) {
        this.fovAlpha1 = response;
    }

    public void setFovAlpha2(String response) {
        this.fovAlpha2 = response;
    }

    public void setSelectedCam(int selectedCam) {
        this.selectedCam = selectedCam;
    }

    public void setMarkerCamera1(String response) {
        this.markerCamera1 = response;
        // Logs the raw value at debug level under TAG, null included.
        Log.d(TAG, "Marker1 response: " + response);
    }

    public void setMarkerCamera2(String response) {
        this.markerCamera2 = response;
        Log.d(TAG, "Marker2 response: " + response);
    }

    public void setDetectionCamera1(String response) {
        this.detectionCamera1 = response;
        Log.d(TAG, "Detection1 response: " + response);
    }

    public void setDetectionCamera2(String response) {
        this.detectionCamera2 = response;
        Log.d(TAG, "Detection2 response: " + response);
    }

    public void setAuthoritativeDHCP(String authDHCP) {
        this.authoritativeDHCP = authDHCP;
    }

    public void setNetworkType(String[] response) {
        this.networkType = response;
        // Arrays.toString prints the elements, or "null" for a null array, rather than the array's
        // identity.
        Log.d(TAG, "Network Type: " + Arrays.toString(response));
    }

    public void setAlertTCPNotificationsEnabledCamera1(boolean response) {
        this.alertTCPNotificationsEnabledCamera1 = response;
    }

    public void setAlertTCPNotificationsEnabledCamera2(boolean response) {
        this.alertTCPNotificationsEnabledCamera2 = response;
    }

    public void setNetwork(String response) {
        this.network = response;
    }

    /**
     * Only number 1 writes camera one's fields. Any other value, such as 0 or 3, writes the Two
     * fields.
     */
    public void setResolution(String height, String width, int number) {
        // Parameters come height first, then width; for example setResolution("720", "1280", 2)
        // sets resolutionHeightTwo to "720" and resolutionWidthTwo to "1280".
        if (number == 1) {
            this.resolutionWidth = width;
            this.resolutionHeight = height;
        } else {
            this.resolutionWidthTwo = width;
            this.resolutionHeightTwo = height;
        }
    }

    public void setGatewayEnabled(boolean toggled) {
        this.gatewayEnabled = toggled;
    }
    public void setPublishState(String publishState) {
        this.publishState = publishState;
    }

    public String getMarkerCamera1() {
        return this.markerCamera1;
    }

    public String getMarkerCamera2() {
        return this.markerCamera2;
    }

    public String getDetectionCamera1() {
        return this.detectionCamera1;
    }

    public String getDetectionCamera2() {
        return this.detectionCamera2;
    }
    public String getAuthoritativeDHCP() {
        return this.authoritativeDHCP;
    }

    public String[] getNetworkType() {
        return this.networkType;
    }

    /**
     * Reads alertTCPNotificationsEnabledCamera1; unlike the setter, the getter name leaves out
     * "Enabled".
     */
    public boolean getAlertTCPNotificationsCamera1() {
        return this.alertTCPNotificationsEnabledCamera1;
    }

    public boolean getAlertTCPNotificationsCamera2() {
        return this.alertTCPNotificationsEnabledCamera2;
    }

    public String getNetwork() {
        return this.network;
    }

    public String getPublishState() {
        return this.publishState;
    }

    public String getFovColor1() {
        return this.fovColor1;
    }

    public String getFovColor2() {
        return this.fovColor2;
    }

    public String getFovAlpha1() {
        return this.fovAlpha1;
    }

    public String getFovAlpha2() {
        return this.fovAlpha2;
    }

    public int getSelectedCam() {
        return this.selectedCam;
    }

    public String getResolutionWidth() {
        return this.resolutionWidth;
    }

    public String getResolutionHeight() {
        return this.resolutionHeight;
    }

    public String getResolutionWidthTwo() {
        return this.resolutionWidthTwo;
    }

    public String getResolutionHeightTwo() {
        return this.resolutionHeightTwo;
    }

    public boolean isGatewayEnabled() {
        return this.gatewayEnabled;
    }

}
