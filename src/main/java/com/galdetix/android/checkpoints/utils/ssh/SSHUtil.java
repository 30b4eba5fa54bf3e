/*
 * Drives a remote device over SSH with the ch.ethz.ssh2 library. Each public operation starts a
 * new Thread that opens a Connection, authenticates with a password, runs one shell command per
 * Session, reads its standard output and closes everything in a finally block. Results go to an
 * ISSHListener, to an ITCPListCallback, or only to the log, and output text is parsed by
 * SSHResponseParser, which shares the CheckPointConfs built in the constructor. The address field
 * is set by sendCheckForCheckPointConnectionCommand and read later by the threads of the methods
 * that take no address, while other methods take it as a parameter or from SharedPreferences. No
 * thread is joined or synchronized, so calls can overlap against the same device.
 */
package com.galdetix.android.checkpoints.utils.ssh;

import android.content.SharedPreferences;
import android.util.Log;

import ch.ethz.ssh2.ChannelCondition;
import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.galdetix.android.checkpoints.objects.CheckPointConfs;
import com.galdetix.android.checkpoints.objects.ITCPListCallback;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.checkpoints.utils.ISSHListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Instances hold the credentials and default target used by the instance methods; the static
 * sendSetTimeConfigCommand reads none of these fields and works only from the SharedPreferences it
 * is given.
 */
public class SSHUtil {

    private static final String TAG = "SSHUtil";

    /**
     * Host for the methods that take no address argument. It is written on the caller's thread by
     * sendCheckForCheckPointConnectionCommand and read later on worker threads without
     * synchronization.
     */
    private String checkPointIpAddress;
    /**
     * Together with password, passed to authenticateWithPassword by each instance method that
     * connects, either directly or through the RunGetValuesTask and RunCommitValuesTask calls.
     */
    private String username ="root";
    private String password ="PASSWORD_PLACEHOLDER";

    /**
     * Receives progress and results for the connection check, config reads and commits;
     * sendGetSAInfoCommand and sendCommitSAInfoCommand take their own listener parameter, which
     * shadows this field inside their threads.
     */
    private ISSHListener listener;
    private SharedPreferences sharedPreferences;
    private CheckPointConfs currentCheckPointConfs;
    /**
     * Turns raw command output into statuses and address lists; built in the constructor and used
     * from whatever worker thread is running.
     */
    private SSHResponseParser responseParser;


    public SSHUtil(ISSHListener listener, SharedPreferences sharedPreferences) {
        // Default target, used until sendCheckForCheckPointConnectionCommand stores another
        // address.
        checkPointIpAddress = "10.151.50.10";
        this.listener = listener;
        this.sharedPreferences = sharedPreferences;
        this.currentCheckPointConfs = new CheckPointConfs();
        // The parser shares this CheckPointConfs instance, so the object returned by
        // getCurrentCheckPointConfs is the one the parser holds.
        this.responseParser = new SSHResponseParser(sharedPreferences, currentCheckPointConfs);
    }



    public CheckPointConfs getCurrentCheckPointConfs() {
        return this.currentCheckPointConfs;
    }

    /**
     * Wraps a value in single quotes so the remote shell treats it as one literal word, and
     * rewrites each embedded quote as close-quote, escaped quote, reopen. Example: ab'c becomes
     * 'ab'\''c'. String.valueOf turns a null value into the text null, so it is sent as 'null'.
     */
    static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Reads until end of stream, so it blocks until the remote command closes its output. Every
     * line gets a trailing newline, including the last, so output done becomes "done\n" and
     * callers strip "\n" before comparing. Empty output yields an empty string, and an IOException
     * yields the text ERROR instead of being thrown.
     */
    public static String getOutPut(BufferedReader br) {
        try {
            StringBuffer buf = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                buf.append(line + "\n");
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e(TAG, "Exception while grabbing command output: " + e);
            return "ERROR";
        }
    }


    /**
     * Runs on the worker thread from sendCheckForCheckPointConnectionCommand; the parameter
     * shadows the field. It reports start before connecting, then onCheckConnectionFinished with
     * the parser's status on success, or onConnectionIssue for any exception, including one from
     * the parser.
     */
    private void runCheckConnection(String checkPointIpAddress) {
        this.listener.onCheckConnectionStarted();
        Connection checkPointConnection = null;
        BufferedReader stdout = null;

        try {
            checkPointConnection = new Connection(checkPointIpAddress);
            checkPointConnection.connect();
            checkPointConnection.authenticateWithPassword(this.username, this.password);

            Session checkPointSession = checkPointConnection.openSession();
            // StreamGobbler buffers the session's stdout in the background, so output keeps being
            // drained while this thread waits in getOutPut.
            InputStream stdoutTemp = new StreamGobbler(checkPointSession.getStdout());
            stdout = new BufferedReader(new InputStreamReader(stdoutTemp));

            // The command only echoes a word; getting it back shows that connect, authentication
            // and command execution all worked, and parseCheckConnectionResponse decides how to
            // read the reply.
            String tempCommand = "echo connected";
            Log.d(TAG, "sending command: " + tempCommand);
            checkPointSession.execCommand(tempCommand);
            String checkPointResponse = getOutPut(stdout);
            String checkPointStatus = responseParser.parseCheckConnectionResponse(checkPointResponse);
            checkPointSession.close();
            this.listener.onCheckConnectionFinished(checkPointStatus);

        } catch (Exception e) {
            Log.e(TAG, "Exception while checking connection: " + e);
            this.listener.onConnectionIssue();
        } finally {
            // Runs on success and failure alike; the null checks cover an exception thrown before
            // the connection or reader was created.
            if (checkPointConnection != null) {
                checkPointConnection.close();
            }
            if (stdout != null) {
                try {
                    stdout.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while trying to close the connection");
                }
            }
        }
    }

    /***
     * runCheckCurrentConfigs() : requests every configuration group from the
     * checkpoint one after another, reporting start and finish through the
     * listener.
     *
     */
    private void runCheckCurrentConfigs() {
        listener.onCheckCurrentCheckPointConfsStarted();

        // Each getValues call runs its task on this same worker thread, so
        // onCheckCurrentCheckPointConfsFinished is reached only after all eight calls have
        // returned.
        getValues("checkpointConfigs",null);
        getValues("cam1Configs",null);
        getValues("cam2Configs",null);
        getValues("motionAlerts",null);
        // saNetwork is the only group requested with an extra argument, which getValues passes on
        // as args.
        getValues("saNetwork","atak");
        getValues("cam1SA",null);
        getValues("cam2SA",null);
        getValues("network",null);

        listener.onCheckCurrentCheckPointConfsFinished();
    }


    /**
     * Nothing is reported to the listener; the outcome is only logged. The address is read from
     * the field when the thread runs.
     */
    public void sendRebootCommand() {
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                Connection connection = null;
                try {
                    Log.d(TAG, "starting connection with " + checkPointIpAddress);
                    connection = new Connection(checkPointIpAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword(username, password);

                    try {
                        Session con = connection.openSession();
                        String tempCommand = "sudo reboot";

                        Log.d(TAG, "sending command: " + tempCommand);
                        con.execCommand(tempCommand);
                        // wait up to 5 seconds for the command to end
                        con.waitForCondition(ChannelCondition.EXIT_STATUS | ChannelCondition.EXIT_SIGNAL, 5000L);
                        // Both values are logged as received and may be null if neither condition
                        // arrived within the wait, for example when the reboot drops the link
                        // first.
                        Log.d(TAG, "Exit Status: " + con.getExitStatus()
                                + " Exit Signal: " + con.getExitSignal());
                        con.close();

                    } catch (IOException e) {
                        Log.e(TAG, "Error running reboot command: " + e);
                    }

                } catch (IOException e) {
                    Log.e(TAG, "Error connecting to board: " + e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
        checkPointThread.start();
    }

    /**
     * Returns as soon as the thread is started. The option names what to commit and args and opt2
     * carry the values; any reporting is up to RunCommitValuesTask, which receives this object's
     * listener.
     */
    public void commitValues(final String option, final String[] args, final String opt2) {
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                RunCommitValuesTask task = new RunCommitValuesTask();
                // The connection target is read from the field when the thread runs, not when
                // commitValues is called. opt2 is passed separately as a command value.
                task.runCommitValues(checkPointIpAddress, username, password, listener, option, args, opt2);
            }
        });
        checkPointThread.start();
    }


    /**
     * Runs synchronously on the calling thread, unlike the public methods. Its only caller is
     * runCheckCurrentConfigs, which already runs on a worker thread.
     */
    private void getValues(final String option, final String args) {
        RunGetValuesTask task = new RunGetValuesTask();
        task.runGetValues(checkPointIpAddress, username, password, listener, option, args);
    }

    public void sendCheckForCheckPointConnectionCommand(final String lastCheckPointIpAddress) {
        // The address is stored before the check runs, so later commands that read the field
        // target it even if this check fails; the thread itself uses the parameter.
        this.checkPointIpAddress = lastCheckPointIpAddress;
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                runCheckConnection(lastCheckPointIpAddress);
            }
        });
        checkPointThread.start();
    }

    /**
     * Takes no address, so the configs are read from whatever the field holds when the worker
     * calls getValues.
     */
    public void sendCheckCurrentCheckPointConfs() {
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                runCheckCurrentConfigs();
            }
        });
        checkPointThread.start();
    }


    /** This method tells the cli, running as root, to run the update script
     * that restores the factory defaults.
     *
     */
    public void sendFactoryDefaults() throws IOException {
        // Callers must handle the declared IOException, yet every connect and command step runs
        // inside this thread, where its exceptions are caught and logged, and the listener is
        // never told the result.
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                Connection connection = null;
                try {
                    Log.d(TAG, "starting connection with " + checkPointIpAddress);
                    connection = new Connection(checkPointIpAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword(username, password);

                    try {
                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        BufferedReader stdout = new BufferedReader(new InputStreamReader(stdoutTemp));
                        String tempCommand = "/etc/checkpoint/update.sh";

                        Log.d(TAG, "sending command: " + tempCommand);
                        con.execCommand(tempCommand);

                        // Only the first output line is read and logged, and the session is closed
                        // right after with no exit status check.
                        String status = stdout.readLine();
                        Log.d(TAG, "Factory defaults script response: " + status);
                        con.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error running updater script: " + e);
                    }

                } catch (IOException e) {
                    Log.e(TAG, "Error connecting to board: " + e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
        checkPointThread.start();
    }

    /**
     * Builds a single updateConfigs.sh command of the form ipAddresses addAll followed by each
     * address quoted. Example: a list of a and b gives ... addAll 'a' 'b'; an empty list leaves
     * the command ending in addAll and a space. The parameter address is used, not the field, and
     * the result is only logged.
     */
    public void setTCPIpAddresses(final ArrayList<String> ipAddresses, final String connectionIpAddress) {
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                Connection connection = null;
                BufferedReader stdout = null;

                try {
                    Log.d(TAG, "starting connection with " + connectionIpAddress);
                    connection = new Connection(connectionIpAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword(username, password);

                    StringBuilder newFileStringBuilder = new StringBuilder();
                    newFileStringBuilder.append("/etc/checkpoint/checkpoint/updateConfigs.sh ipAddresses addAll ");

                    for (int i = 0; i < ipAddresses.size(); i++) {
                        newFileStringBuilder.append(shellQuote(ipAddresses.get(i)));
                        // The separator is skipped after the last element, so the command has no
                        // trailing space after the final address.
                        if (i != ipAddresses.size() - 1) {
                            newFileStringBuilder.append(" ");
                        }
                    }
                    String newFileString = newFileStringBuilder.toString();
                    Log.d(TAG, "New File String: " + newFileString);
                    try {

                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        stdout = new BufferedReader(new InputStreamReader(stdoutTemp));

                        Log.d(TAG, "sending command: " + newFileString);
                        con.execCommand(newFileString);

                        // Removing newlines joins multi-line output into one string for the log.
                        String status = getOutPut(stdout).replace("\n", "");
                        Log.d(TAG, "addALL ip returned status: " + status);
                        con.close();

                    } catch (IOException e) {
                        Log.e(TAG, "Error setting TCP IP Addresses: " + e);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception Set TCP IP Addresses: " + e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                    if (stdout != null) {
                        try {
                            stdout.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception while trying to close the connection");
                        }
                    }
                }
            }
        });
        checkPointThread.start();
    }


    /**
     * The list is created on the calling thread and filled on the worker. The callback fires only
     * when the command and parse succeed; on any failure it is not called and the error is only
     * logged.
     */
    public void getTCPIpAddresses(final ITCPListCallback callback, final String connectionIpAddress) {
        final ArrayList<String> ipAddresses = new ArrayList<>();
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                Connection connection = null;
                BufferedReader stdout = null;

                try {
                    Log.d(TAG, "starting connection with " + connectionIpAddress);
                    connection = new Connection(connectionIpAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword(username, password);

                    try {
                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        stdout = new BufferedReader(new InputStreamReader(stdoutTemp));
                        String tempCommand = "/etc/checkpoint/checkpoint/getConfigs.sh ipAddresses";

                        Log.d(TAG, "sending command: " + tempCommand);
                        con.execCommand(tempCommand);

                        String response = getOutPut(stdout);

                        ipAddresses.addAll(responseParser.parseTCPIpAddresses(response));

                        con.close();
                        // The callback runs on this worker thread, after the session has been
                        // closed.
                        callback.onTCPAddressesFound(ipAddresses);
                    } catch (IOException e) {
                        Log.e(TAG, "Error getting TCP IP Addresses: " + e);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception get TCP IP Addresses: " + e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                    if (stdout != null) {
                        try {
                            stdout.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception while trying to close the connection");
                        }
                    }
                }
            }
        });
        checkPointThread.start();
    }

    /**
     * Thread gets the SA info of both cameras from the Checkpoint and passes
     * each space separated response to the listener
     */

    public void sendGetSAInfoCommand(final ISSHListener listener, final String ipAddress) {

        // One connection serves two sessions, one per camera. Results are reported per camera
        // through onParseStringArray or onScriptFail, and a failure to connect or authenticate
        // goes to onConnectionIssue.
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                // This is the only start notification, tagged cam1SA; none is sent for cam2SA and
                // no finish call follows.
                listener.onCommitValuesStarted("cam1SA");
                String command1 = "/etc/checkpoint/checkpoint/getConfigs.sh cam1SA";
                String command2 = "/etc/checkpoint/checkpoint/getConfigs.sh cam2SA";

                Connection connection = null;
                BufferedReader stdout = null;

                try {
                    Log.d(TAG, "starting connection with: " + ipAddress);
                    connection = new Connection(ipAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword(username, password);

                    //This try gets data from cam1.
                    try {
                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        stdout = new BufferedReader(new InputStreamReader(stdoutTemp));

                        Log.d(TAG, "Sending command: " + command1);
                        con.execCommand(command1);
                        // Only the first output line is used; a null here means the stream ended
                        // with no output, and it is turned into an IOException so it takes the
                        // same onScriptFail path.
                        String response1 = stdout.readLine();
                        if (response1 == null) {
                            throw new IOException("No output from " + command1);
                        }
                        // Splitting on single spaces keeps empty entries between double spaces and
                        // drops trailing ones. Example: "a b  c" becomes [a, b, , c].
                        String[] responseArray1 = response1.split(" ");
                        Log.d(TAG,"SA info script returned status: " + Arrays.toString(responseArray1));
                        con.close();
                        listener.onParseStringArray("cam1SA", responseArray1);
                    } catch (IOException e) {
                        Log.e(TAG, "Error get configs: " + e);
                        listener.onScriptFail("cam1SA", "Failed to Get Values");
                    }
                    //This try gets data from cam2
                    try {
                        // The cam2 query runs in a new session and is attempted even when cam1
                        // failed, because the cam1 IOException is caught inside its own try.
                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        stdout = new BufferedReader(new InputStreamReader(stdoutTemp));

                        Log.d(TAG, "Sending command: " + command2);
                        con.execCommand(command2);
                        String response2 = stdout.readLine();
                        if (response2 == null) {
                            throw new IOException("No output from " + command2);
                        }
                        String[] responseArray2 = response2.split(" ");
                        Log.d(TAG,"SA info script returned status: " + Arrays.toString(responseArray2));
                        con.close();
                        listener.onParseStringArray("cam2SA", responseArray2);
                    } catch (IOException e) {
                        Log.e(TAG, "Error get configs: " + e);
                        listener.onScriptFail("cam2SA", "Failed to Get Values");
                    }



                } catch (Exception e) {
                    // Reached by failures outside the inner tries, such as connect or
                    // authentication errors, and by non-IO exceptions thrown inside them,
                    // including any from listener callbacks.
                    Log.e(TAG, "Exception making connection: " + e);
                    listener.onConnectionIssue();
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                    if (stdout != null) {
                        try {
                            stdout.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception while trying to close the connection");
                        }
                    }
                }
            }
        });
        checkPointThread.start();
    }

    /* Commits the given SA option and its arguments to the checkpoint
     through the update configs script
     */

    public void sendCommitSAInfoCommand(final String ipAddress, final ISSHListener listener,
                                      final String option, final String[] args) {

        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                // The command is built before connecting, with the option and each argument quoted
                // separately. Example: option x with args 1 and a b gives updateConfigs.sh 'x' '1'
                // 'a b'; empty args leaves just the quoted option.
                StringBuilder commandBuilder = new StringBuilder("/etc/checkpoint/checkpoint/updateConfigs.sh ");
                commandBuilder.append(shellQuote(option));
                for (String arg : args) {
                    commandBuilder.append(" ").append(shellQuote(arg));
                }
                String command = commandBuilder.toString();

                Connection connection = null;
                BufferedReader stdout = null;

                try {
                    Log.d(TAG, "starting connection with: " + ipAddress);
                    connection = new Connection(ipAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword(username, password);

                    try {
                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        stdout = new BufferedReader(new InputStreamReader(stdoutTemp));

                        Log.d(TAG, "Sending command: " + command);
                        con.execCommand(command);
                        // Only the first output line is read. The split result is logged and not
                        // passed to the listener, so success gives no callback, and only an
                        // IOException or no output line reports onScriptFail.
                        String response = stdout.readLine();
                        if (response == null) {
                            throw new IOException("No output from " + command);
                        }
                        String[] responseArray = response.split(" ");
                        Log.d(TAG,"SA info script returned status: " + Arrays.toString(responseArray));
                        con.close();

                    } catch (IOException e) {
                        Log.e(TAG, "Error get configs: " + e);
                        // The failure is reported under the option name passed in, so the listener
                        // can tell which commit failed.
                        listener.onScriptFail(option, "Failed to Get Values");
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception making connection: " + e);
                    listener.onConnectionIssue();
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                    if (stdout != null) {
                        try {
                            stdout.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception while trying to close the connection");
                        }
                    }
                }
            }
        });
        checkPointThread.start();
    }


    /**
     * Static, so it uses the address stored under checkpoint_camera_url and its own literal
     * credentials rather than any instance's fields. With no stored address it returns without
     * connecting or logging, and no listener is told the result.
     */
    public static void sendSetTimeConfigCommand(final SharedPreferences sharedPreferences) {
        final Thread checkPointThread = new Thread(new Runnable() {
            public void run() {
                String ipAddress = sharedPreferences.getString("checkpoint_camera_url", null);
                if (ipAddress == null) {
                    return;
                }
                // The date and time come from CheckPointUtils and are appended as two separate
                // words after setDateTime.
                String command = "/etc/checkpoint/checkpoint/updateConfigs.sh setDateTime " +
                        CheckPointUtils.getDate() + " " + CheckPointUtils.getTime();

                Connection connection = null;
                BufferedReader stdout = null;

                try {
                    Log.d(TAG, "starting connection with: " + ipAddress);
                    connection = new Connection(ipAddress);
                    Log.d(TAG, "Connection object created");
                    connection.connect();
                    connection.authenticateWithPassword("root", "PASSWORD_PLACEHOLDER");

                    try {
                        Session con = connection.openSession();
                        InputStream stdoutTemp = new StreamGobbler(con.getStdout());
                        stdout = new BufferedReader(new InputStreamReader(stdoutTemp));

                        Log.d(TAG, "Sending command: " + command);
                        con.execCommand(command);
                        String status = getOutPut(stdout).replace("\n", "");
                        Log.d(TAG, "update configs script returned status: " + status);
                        con.close();

                        // The status must be exactly done after newlines are removed. Output
                        // "done\n" becomes done and ends here; anything else, including empty
                        // output or the ERROR text from getOutPut, sends the command once more in
                        // a new session on the same connection, and that second status is only
                        // logged.
                        if (!status.equals("done")) {
                            try {
                                Session con2 = connection.openSession();
                                InputStream stdoutTemp2 = new StreamGobbler(con2.getStdout());
                                // Reassigning stdout makes the finally block close this second
                                // reader.
                                stdout = new BufferedReader(new InputStreamReader(stdoutTemp2));

                                Log.d(TAG, "Resending command: " + command);
                                con2.execCommand(command);
                                status = getOutPut(stdout).replace("\n", "");
                                Log.d(TAG, "update configs script returned status: " + status);
                                con2.close();

                            } catch (IOException e) {
                                Log.e(TAG, "Error recommit time: " + e);
                            }
                        }

                    } catch (IOException e) {
                        Log.e(TAG, "Error commit time: " + e);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception making connection: " + e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                    if (stdout != null) {
                        try {
                            stdout.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception while trying to close the connection");
                        }
                    }
                }
            }
        });
        checkPointThread.start();
    }
}
