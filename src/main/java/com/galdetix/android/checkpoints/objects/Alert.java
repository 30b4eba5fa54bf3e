/*
 * Holds one alert's six values as the strings received, with no parsing or checks, so fields such
 * as the camera number and port may hold any text. Every field is final and set only by the
 * constructor, so an `Alert` never changes after it is built.
 */
package com.galdetix.android.checkpoints.objects;

/**
 * One motion alert as the board sends it: event,camNum,product,ipAddress,port,uid
 */
public class Alert {

    private final String event;
    private final String camNum;
    private final String product;
    private final String ipAddress;
    private final String port;
    private final String uid;

    public Alert(String event, String camNum, String product, String ipAddress, String port, String uid) {
        this.event = event;
        this.camNum = camNum;
        this.product = product;
        this.ipAddress = ipAddress;
        this.port = port;
        this.uid = uid;
    }

    public String getEvent() {
        return event;
    }

    public String getCamNum() {
        return camNum;
    }

    public String getProduct() {
        return product;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPort() {
        return port;
    }

    public String getUid() {
        return uid;
    }
}
