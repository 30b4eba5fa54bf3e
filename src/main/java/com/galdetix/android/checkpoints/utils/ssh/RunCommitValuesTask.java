/*
 * Runs updateConfigs.sh on the board over one SSH connection. If the script prints exactly done,
 * it opens a second connection through RunGetValuesTask to read the same group back for the
 * listener. A connection or login exception calls onConnectionIssue and stops, any other result
 * calls onScriptFail and skips the read back, and listeners run on the thread that calls this
 * blocking method.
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
 * Commits one group of values with updateConfigs.sh option [opt2] args..., each word quoted,
 * then reads the group back so the listener gets the values the board now holds.
 */
public class RunCommitValuesTask {

    private static final String TAG = "RunCommitValuesTask";

    public void runCommitValues(String ipAddress, String username, String password,
                                ISSHListener listener, String option, String[] args, String opt2) {
        listener.onCommitValuesStarted(option);
        StringBuilder command = new StringBuilder("/etc/checkpoint/checkpoint/updateConfigs.sh ");
        command.append(SSHUtil.shellQuote(option));
        // opt2, when given, goes between the option and the values and is reused as the read
        // back's argument; with no opt2 and two values the command is the script, the option and
        // the two values, each quoted, in that order.
        if (opt2 != null) {
            command.append(" ").append(SSHUtil.shellQuote(opt2));
        }
        for (String arg : args) {
            command.append(" ").append(SSHUtil.shellQuote(arg));
        }
        Connection connection = null;
        String status = null;
        try {
            connection = new Connection(ipAddress);
            connection.connect();
            connection.authenticateWithPassword(username, password);
            try {
                Session session = connection.openSession();
                BufferedReader stdout = new BufferedReader(new InputStreamReader(new StreamGobbler(session.getStdout())));
                Log.d(TAG, "Sending command: " + command);
                session.execCommand(command.toString());
                // The whole output is trimmed, so done followed by a new line still passes; an I/O
                // error in this block leaves status null.
                status = SSHUtil.getOutPut(stdout).trim();
                session.close();
            } catch (IOException e) {
                Log.e(TAG, "Error commit values: " + e);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception making connection: " + e);
            listener.onConnectionIssue();
            return;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        // A null status also fails this check, and the failure message then ends with null.
        if (!"done".equals(status)) {
            listener.onScriptFail(option, "Failed to Commit Values: " + status);
            return;
        }
        new RunGetValuesTask().runGetValues(ipAddress, username, password, listener, option, opt2);
    }
}
