/*
 * Runs getConfigs.sh on the board over SSH with the option and the optional argument joined by
 * spaces. It reads only the first output line and gives it to the listener split on single spaces.
 * Exceptions from connecting or logging in call onConnectionIssue, and an I/O error in the session
 * or empty output calls onScriptFail. The connection is closed whenever it was created.
 */
package com.galdetix.android.checkpoints.utils.ssh;

import android.util.Log;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.galdetix.android.checkpoints.utils.ISSHListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads one group of values from the board: the first output line of
 * getConfigs.sh option [arg], split on single spaces.
 */
public class RunGetValuesTask {

    private static final String TAG = "RunGetValuesTask";

    public void runGetValues(String ipAddress, String username, String password,
                             ISSHListener listener, String option, String arg) {
        String command = "/etc/checkpoint/checkpoint/getConfigs.sh " + option + (arg == null ? "" : " " + arg);
        Connection connection = null;
        try {
            connection = new Connection(ipAddress);
            connection.connect();
            connection.authenticateWithPassword(username, password);
            try {
                Session session = connection.openSession();
                BufferedReader stdout = new BufferedReader(new InputStreamReader(new StreamGobbler(session.getStdout())));
                Log.d(TAG, "Sending command: " + command);
                session.execCommand(command);
                // Output with no line at all gives null, which is reported as a script failure.
                String response = stdout.readLine();
                session.close();
                if (response == null) {
                    listener.onScriptFail(option, "Failed to Get Values");
                } else {
                    // Splitting on one space keeps empty items, so "5 70 on" gives three values
                    // but two spaces in a row give an empty value between them.
                    listener.onParseStringArray(option, response.split(" "));
                }
            } catch (IOException e) {
                Log.e(TAG, "Error get values: " + e);
                listener.onScriptFail(option, "Failed to Get Values");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception making connection: " + e);
            listener.onConnectionIssue();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
