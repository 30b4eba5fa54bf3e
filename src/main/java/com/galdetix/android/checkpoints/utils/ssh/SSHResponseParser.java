package com.galdetix.android.checkpoints.utils.ssh;

import android.content.SharedPreferences;

import com.galdetix.android.checkpoints.objects.CheckPointConfs;

import java.util.ArrayList;

/**
 * Turns the output of the board's scripts into values.
 */
public class SSHResponseParser {

    private final SharedPreferences sharedPreferences;
    private final CheckPointConfs checkPointConfs;

    public SSHResponseParser(SharedPreferences sharedPreferences, CheckPointConfs checkPointConfs) {
        this.sharedPreferences = sharedPreferences;
        this.checkPointConfs = checkPointConfs;
    }

    /**
     * @param response the output of "echo connected", one line per line
     * @return "connected" when the board answered, else what it printed
     */
    public String parseCheckConnectionResponse(String response) {
        return response.trim();
    }

    /**
     * @param response the board's TCP alert addresses, separated by spaces or new lines
     */
    public ArrayList<String> parseTCPIpAddresses(String response) {
        ArrayList<String> ipAddresses = new ArrayList<>();
        for (String ipAddress : response.trim().split("\\s+")) {
            if (!ipAddress.isEmpty() && !ipAddress.equals("ERROR")) {
                ipAddresses.add(ipAddress);
            }
        }
        return ipAddresses;
    }
}
