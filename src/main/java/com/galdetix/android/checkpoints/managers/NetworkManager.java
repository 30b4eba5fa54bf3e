/*
 * Runs the plugin's network listeners and manual camera recording through one shared instance.
 * After init stores the map view, context and preferences, it reads the camera address settings,
 * starts background threads that take motion alerts over UDP multicast and TCP and pass each text
 * message to AlertManager, and schedules a handler task that keeps a CoT multicast listener alive,
 * passing messages that contain "checkpoints" to SensorMetaDataManager. manualRecord maps a stream
 * port to camera 1 or 2, builds a record thread, and opens the MJPEG HTTP stream on a separate
 * setup thread that hands the stream over and starts recording; manualStopRecord finishes and
 * joins that thread. onDestroy closes the sockets, which ends the blocking listener loops, and
 * stops the CoT restarts. Snapshot and recording callbacks post toasts to the map view's UI
 * thread.
 */
package com.galdetix.android.checkpoints.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.galdetix.android.checkpoints.network.MjpegManualRecordThread;
import com.galdetix.android.checkpoints.simplemjpegview.ISnapShotCallback;
import com.galdetix.android.checkpoints.simplemjpegview.IVideoRecordCallback;
import com.galdetix.android.checkpoints.simplemjpegview.MjpegInputStream;
import com.galdetix.android.maps.MapView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Acts as its own snapshot, video-record and preference-change listener, so the one instance is
 * both the network hub and the callback target passed to each record thread.
 */
public class NetworkManager implements ISnapShotCallback, IVideoRecordCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "NetworkManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NetworkManager instance = null;

    /**
     * Set by init and read by the worker threads, so init must run before any listener or
     * recording method, or these are still null.
     */
    private MapView mapView;
    private Resources resources;
    private Context pluginContext;
    private SharedPreferences sharedPreferences;

    /**
     * Loaded from checkpoint_camera_url by loadIpAddresses.
     */
    private String prefIpAddress1;
    /**
     * manualRecord compares an incoming stream port with these two values to choose camera 1 or
     * camera 2.
     */
    private String prefPort1, prefPort2;

    /**
     * Loop conditions for the motion and SA listener threads; those loops also end when onDestroy
     * closes their socket and the blocked call throws.
     */
    private boolean monitorMotion = true;
    private boolean monitorSA = true;

    /**
     * Set by the setup thread once the HTTP stream opens; closed and cleared by manualVideoStop.
     */
    private MjpegInputStream camera1ManualInputStream, camera2ManualInputStream;

    /**
     * One record thread per camera, created by manualRecord and joined and cleared by
     * manualVideoStop, so a new one is built for each recording.
     */
    private MjpegManualRecordThread camera1ManualRecordThread, camera2ManualRecordThread;
    /**
     * Set true by manualRecord before the stream connects and false by manualStopRecord, so it
     * reports a requested recording, not a confirmed connection.
     */
    private boolean isCamera1ManuallyRecording = false;
    private boolean isCamera2ManuallyRecording = false;

    /**
     * Written by the motion multicast listener thread and released by onDestroy; the lock keeps
     * Wi-Fi multicast reception on while it is held.
     */
    private InetAddress group = null;
    private MulticastSocket multicastSocket = null;
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * Closing this from onDestroy makes the blocked accept throw, which ends the motion TCP loop.
     */
    private ServerSocket motionServerSocket = null;

    /**
     * Created by the SA listener thread; closed by that thread's finally block and by onDestroy.
     */
    private ServerSocket saServerSocket = null;

    /**
     * Loop condition for the CoT listener; that loop also ends on any receive error.
     */
    private boolean monitorCoT = true;

    /**
     * Replaced each time a CoT listener thread starts; cleanupCotMulticastThread and onDestroy
     * close whichever socket is current.
     */
    private InetAddress cotGroup = null;
    private MulticastSocket cotMulticastSocket = null;

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so the first
     * getInstance call must come from a thread with a Looper, such as the main thread; the
     * watchdog runnable runs on that thread.
     */
    private final Handler cotMulticastHandler = new Handler();
    /**
     * True from the moment a CoT listener joins its group until cleanupCotMulticastThread clears
     * it; the watchdog uses it to decide whether to start another listener.
     */
    private boolean isCoTMulticastRunning = false;
    /**
     * Watchdog tick: starts a CoT listener when none is flagged as running, then reschedules
     * itself, so after the first run at 3000 ms it checks again at 13000 ms, 23000 ms and so on
     * until onDestroy removes it.
     */
    private final Runnable cotMulticastRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isCoTMulticastRunning){
                startMonitorForCoTMulticastThread();
            }
            cotMulticastHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private NetworkManager(){

    }

    /**
     * Lazily creates the shared instance; every call after the first returns the same object.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Each call stores the references, registers for preference changes and starts new listener
     * threads, which read their port and group settings as they stand when the threads start.
     */
    public void init(MapView mapView, Resources resources, Context pluginContext, SharedPreferences sharedPreferences){
        this.mapView = mapView;
        this.resources = resources;
        this.pluginContext = pluginContext;
        this.sharedPreferences = sharedPreferences;

        // monitor shared preferences
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Loads the camera address and ports up front; later edits arrive through
        // onSharedPreferenceChanged.
        loadIpAddresses();

        // Acquires the multicast lock on the calling thread, then does the socket work on a new
        // thread.
        startMonitorForMotionMulticastThread();

        startMonitorForMotionUnicastThread();

        // periodically makes sure the CoT multicast listener is running
        startMonitorForCoTMulticast();
    }

    /**
     * Releases what init set up. Closing each socket makes its listener's blocked receive or
     * accept throw, which ends that thread through its catch block; the threads are not joined
     * here.
     */
    public void onDestroy(){
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        // turn off multicast
        if(multicastLock != null && multicastLock.isHeld()){
            // Released once, matching the single acquire made in
            // startMonitorForMotionMulticastThread; with reference counting on, each acquire needs
            // its own release.
            multicastLock.release();
        }

        // release multicast resources
        if(multicastSocket != null && group != null){
            try {
                // The group is left before the socket is closed, and a failure to leave is only
                // logged so that the close still runs.
                multicastSocket.leaveGroup(group);
            } catch (IOException e) {
                Log.d(TAG, "error leaving multicast group: " + e);
            }
            // Ends the listener thread's blocking receive.
            multicastSocket.close();
        }

        // The CoT listener is ended too, so that a later init starts a new one.
        cotMulticastHandler.removeCallbacks(cotMulticastRunnable);
        // The CoT socket is closed only if a listener has created both it and its group.
        if(cotMulticastSocket != null && cotGroup != null){
            try {
                cotMulticastSocket.leaveGroup(cotGroup);
            } catch (IOException e) {
                Log.d(TAG, "error cot leaving multicast group: " + e);
            }
            cotMulticastSocket.close();
        }

        // release tcp
        if(motionServerSocket != null){
            try {
                motionServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Error when trying to close motion server socket");
            }
        }

        // Closing the SA server socket ends a blocked accept in the SA listener thread the same
        // way as for the motion socket.
        if(saServerSocket != null){
            try {
                saServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Error when trying to close sa server socket");
            }
        }
    }

    /**
     * Reports the flag set by manualRecord and cleared by manualStopRecord.
     */
    public boolean isCamera1ManuallyRecording() {
        return isCamera1ManuallyRecording;
    }

    public boolean isCamera2ManuallyRecording() {
        return isCamera2ManuallyRecording;
    }

    /**
     * Overwrites each field only when the stored string is non-null, so a removed key keeps the
     * earlier value; if checkpoint_camera_port_2 is deleted after being "8082", prefPort2 stays
     * "8082".
     */
    private void loadIpAddresses(){
        String tempCamera1URLIpAddress = sharedPreferences.getString("checkpoint_camera_url", null);
        if(tempCamera1URLIpAddress != null){
            prefIpAddress1 = tempCamera1URLIpAddress;
        }

        String tempCameraPort1 = sharedPreferences.getString("checkpoint_camera_port_1", null);
        if(tempCameraPort1 != null){
            prefPort1 = tempCameraPort1;
        }

        String tempCameraPort2 = sharedPreferences.getString("checkpoint_camera_port_2", null);
        if(tempCameraPort2 != null){
            prefPort2 = tempCameraPort2;
        }
    }

    /**
     * Creates and runs multicast monitor thread for motion detection alerts
     */
    private void startMonitorForMotionMulticastThread(){
        // There needs to be a WifiManager.MulticastLock in order to receive messages from a
        // MulticastSocket. The entire Socket thread will be placed inside one lock as follows
        WifiManager wifi = (WifiManager) pluginContext.getSystemService(Context.WIFI_SERVICE);
        // Each call creates a new lock object and acquires it once, with reference counting on.
        multicastLock = wifi.createMulticastLock("multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // runnable for thread that listens for commands and alerts from server
        Runnable runnable = new Runnable () {
            @Override
            public void run() {
                BufferedReader input = null;
                // Settings are read on the worker thread when it starts; a missing group or port
                // ends the thread after a toast, and a port that is not a number throws
                // NumberFormatException, which the catch below logs.
                try{

                    // parse Multicast Info
                    String tempMulticastGroup = sharedPreferences.getString("checkpoint_udp_motion_group", null);
                    String tempMulticastPort = sharedPreferences.getString("checkpoint_udp_motion_port", null);

                    // handle missing preference error
                    if(tempMulticastGroup == null || tempMulticastPort == null){
                        // Toasts must be shown on the UI thread, so the message is posted through
                        // mapView instead of being shown from this worker thread.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mapView.getContext(), "The Motion Alert Group And Port Is Not Set", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else{
                        // The port string is parsed here, so a value such as "5000" becomes 5000
                        // and the socket binds to that local port.
                        int multiCastPortInt = Integer.parseInt(tempMulticastPort);

                        // initialize MulticastSocket on a specific port
                        multicastSocket = new MulticastSocket(multiCastPortInt);
                        Log.d(TAG, "Socket Created: " + multiCastPortInt);

                        // initialize InetAddress specifying Multicast Group
                        group = InetAddress.getByName(tempMulticastGroup);
                        Log.d(TAG, "Group Created: " + tempMulticastGroup);

                        if (multicastSocket == null) {
                            Log.e(TAG, "multicast socket was not created");
                        }

                        // Joining the group is what makes datagrams sent to the group address
                        // arrive on this port-bound socket.
                        multicastSocket.joinGroup(group);

                        Log.d(TAG, "joined group");

                        // keep listener thread alive
                        while (monitorMotion) {
                            // message byte array size and packet container building
                            byte[] msg = new byte[1000];
                            // A fresh 1000-byte buffer each pass; a longer datagram is cut to its
                            // first 1000 bytes, so a 1500-byte alert loses its last 500 bytes.
                            DatagramPacket packet = new DatagramPacket(msg, msg.length);

                            Log.d(TAG,"waiting");

                            // finally receive the response, this is blocking until a message is returned
                            multicastSocket.receive(packet);

                            String sourceIpAddress = packet.getAddress().toString().replace("/", "");

                            Log.d(TAG, "connection made with " + sourceIpAddress + ":" + packet.getPort());

                            // Only the received length is decoded, so a 12-byte datagram yields a
                            // 12-byte string, not 1000 bytes with trailing zeros.
                            String alertMessage = new String(packet.getData(), 0, packet.getLength());

                            Log.d(TAG, "Message: " + alertMessage);

                            // Parsing runs on this listener thread, so the next receive waits
                            // until AlertManager returns.
                            AlertManager.getInstance().parseMessage(alertMessage);
                        }
                    }

                }catch (Exception e) {
                    // Reached when onDestroy closes the socket during receive or when setup fails;
                    // in both cases the thread then ends.
                    Log.e(TAG, "Exception with multicast socket listener thread: " + e);
                }finally {
                    if(input != null){
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error when trying to close monitor thread input reader");
                        }
                    }
                    // Closing here frees the port when the loop ends for any reason, including a
                    // failure after the socket was made.
                    if(multicastSocket != null){
                        multicastSocket.close();
                    }
                }
            }
        };

        Thread motionDetectionMulticastThread = new Thread(runnable);
        motionDetectionMulticastThread.start();
    }

    private void startMonitorForMotionUnicastThread(){
        // runnable for thread that listens for commands and alerts from server on the android device
        Runnable runnable = new Runnable () {
            @Override
            public void run() {
                BufferedReader input = null;

                // Each accepted connection is read for one line and then closed before the next
                // accept, so clients are served one at a time and a client that neither sends a
                // newline nor closes holds up the loop.
                try{
                    // read the TCP motion alert port
                    String tcpMotionReceivePort = sharedPreferences.getString("checkpoint_tcp_motion_port", null);

                    // handle missing preference error
                    if(tcpMotionReceivePort == null) {
                        // Shown on the UI thread through mapView; the thread then ends without
                        // opening a server socket.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mapView.getContext(), "The Motion Alert Port Is Not Set", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        // create TCP server socket on specified port
                        motionServerSocket = new ServerSocket(Integer.parseInt(tcpMotionReceivePort));

                        // The server socket is bound at this point and accept below blocks until a
                        // client connects.
                        Log.d(TAG, "Connected with server " + motionServerSocket.getInetAddress().toString() + ":" + motionServerSocket.getLocalPort());

                        // keep listener thread alive
                        while (monitorMotion) {
                            // listen for connections to this server socket from other sockets
                            Socket client = motionServerSocket.accept();

                            // Logs the connecting client's address and remote port for each
                            // accepted connection.
                            Log.d(TAG, "connection made with " + client.getInetAddress().toString() + ":" + client.getPort());

                            // create input reader based off of the client socket connection created above (specifically the inputStream from that socket)
                            input = new BufferedReader(new InputStreamReader(client.getInputStream()));
                            // wait for this input reader to be filled (this is a blocking statement)
                            String alertMessage = input.readLine();

                            // A client that closes without sending a line carries no alert.
                            if (alertMessage != null) {
                                // The line is passed to AlertManager on this listener thread, the
                                // same handling as for multicast alerts.
                                AlertManager.getInstance().parseMessage(alertMessage);

                                alertMessage.split(",");
                            }
                            // Closing the client before the next accept ends that connection, so
                            // each client delivers one line per connection.
                            client.close();
                        }
                    }
                }catch (Exception e) {
                    // Reached when onDestroy closes the server socket during accept, when the port
                    // string does not parse, or when the bind fails.
                    Log.e(TAG, "Exception with socket listener thread: " + e);
                }finally {
                    if(input != null){
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error when trying to close monitor thread input reader");
                        }
                    }
                    // Closes the server socket on any exit so the port is freed.
                    if(motionServerSocket != null){
                        try {
                            motionServerSocket.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error when trying to close server socket");
                        }
                    }
                }
            }
        };

        // create and start the thread
        Thread motionDetectionThread = new Thread(runnable);
        motionDetectionThread.start();
    }

    /**
     * Same accept-and-read-one-line pattern as the TCP motion listener, but on
     * checkpoint_tcp_sa_port; each line is only logged and a toast is shown. If the port key is
     * missing, Integer.parseInt(null) throws NumberFormatException, which the catch logs, and the
     * thread ends.
     */
    private void startMonitorForSAUnicastThread(){
        // runnable for thread that listens for sa request from server on the android device
        Runnable runnable = new Runnable () {
            @Override
            public void run() {
                BufferedReader input = null;

                try{
                    // read the TCP SA port
                    String tcpSAReceivePort = sharedPreferences.getString("checkpoint_tcp_sa_port", null);

                    // create TCP server socket on specified port
                    saServerSocket = new ServerSocket(Integer.parseInt(tcpSAReceivePort));

                    // The server socket is bound here, and the loop below then waits on accept.
                    Log.d(TAG, "Connected with sa server " + saServerSocket.getInetAddress().toString() + ":" + saServerSocket.getLocalPort());

                    // keep listener thread alive
                    while(monitorSA){
                        // listen for connections to this server socket from other sockets
                        Socket client = saServerSocket.accept();

                        Log.d(TAG, "connection made with " + client.getInetAddress().toString() + ":" + client.getPort());

                        // create input reader based off of the client socket connection created above (specifically the inputStream from that socket)
                        input = new BufferedReader(new InputStreamReader(client.getInputStream()));

                        // wait for this input reader to be filled (this is a blocking statement)
                        String saMessage = input.readLine();
                        // A client that closes without sending a line is logged here as null and
                        // still produces the toast.
                        Log.d(TAG, "TCP SA Message: " + saMessage);

                        // Posted through mapView so the toast runs on the UI thread.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mapView.getContext(), "TCP SA Message Received", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (Exception e) {
                    Log.e(TAG, "Exception with sa socket listener thread: " + e);
                }finally {
                    if(input != null){
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error when trying to close monitor sa thread input reader");
                        }
                    }
                    if(saServerSocket != null){
                        try {
                            saServerSocket.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error when trying to close sa server socket");
                        }
                    }
                }
            }
        };

        // The listener runs on its own thread so that accept does not block the caller.
        Thread saUnicastThread = new Thread(runnable);
        saUnicastThread.start();
    }

    /**
     * The first watchdog tick runs after 3000 ms; from then on the runnable reschedules itself.
     */
    private void startMonitorForCoTMulticast(){
        // Delayed run on this handler to make sure CoT multicast is setup
        cotMulticastHandler.postDelayed(cotMulticastRunnable, 3000);
    }

    /**
     * Called by the watchdog whenever isCoTMulticastRunning is false; the flag turns true only
     * after the group is joined and false again in cleanupCotMulticastThread.
     */
    public void startMonitorForCoTMulticastThread(){
        Runnable runnable = new Runnable () {
            @Override
            public void run() {
                BufferedReader input = null;

                try{
                    // parse Multicast Info
                    String tempMulticastGroup = sharedPreferences.getString("cot_multicast_group", "239.2.3.1");
                    String tempMulticastPort = sharedPreferences.getString("cot_multicast_port", "6969");
                    int cotMultiCastPort = Integer.parseInt(tempMulticastPort);

                    // initialize MulticastSocket on a specific port
                    cotMulticastSocket = new MulticastSocket(cotMultiCastPort);
                    Log.d(TAG, "CoT Socket Created: " + cotMulticastSocket);

                    // initialize InetAddress specifying Multicast Group
                    cotGroup = InetAddress.getByName(tempMulticastGroup);
                    Log.d(TAG, "CoT Group Created: " + tempMulticastGroup);

                    if (cotMulticastSocket == null) {
                        Log.e(TAG, "CoT multicast socket was not created");
                    }

                    // After this join, datagrams sent to the CoT group on this port reach the
                    // socket.
                    cotMulticastSocket.joinGroup(cotGroup);

                    // Set only after a successful join, so a failed setup leaves it false and the
                    // next watchdog tick tries again.
                    isCoTMulticastRunning = true;

                    Log.d(TAG, "CoT joined group");

                    // keep listener thread alive
                    while (monitorCoT) {
                        // message byte array size and packet container building
                        byte[] msg = new byte[2000];
                        // 2000-byte buffer; a longer CoT datagram is cut to its first 2000 bytes
                        // before the substring check.
                        DatagramPacket packet = new DatagramPacket(msg, msg.length);

                        Log.d(TAG,"waiting");

                        try {
                            cotMulticastSocket.receive(packet);

                            String sourceIpAddress = packet.getAddress().toString().replace("/", "");

                            Log.d(TAG, "connection made with " + sourceIpAddress + ":" + packet.getPort());

                            String alertMessage = new String(packet.getData(), 0, packet.getLength());
                            // Plain substring filter: any message containing "checkpoints"
                            // anywhere, in a tag, attribute or text, is forwarded, and all others
                            // are dropped after logging.
                            if(alertMessage.contains("checkpoints")){
                                Log.d(TAG, "Message: " + alertMessage);

                                // Parsing runs on this listener thread, so the next receive waits
                                // until SensorMetaDataManager returns.
                                SensorMetaDataManager.getInstance().parseCheckPointsCoTMessage(alertMessage);
                            } else {
                                Log.d(TAG, "Caught CoT Message, Not -checkpoints, skipping " + alertMessage);
                            }
                        } catch (SocketTimeoutException e) {
                            // Handle the timeout exception
                            Log.d(TAG, "No packet received within the timeout period");

                            // Cleanup clears the running flag, so the watchdog starts a new
                            // listener on its next tick, within 10000 ms.
                            cleanupCotMulticastThread(input);
                            break;
                        }catch (IOException ioe) {
                            // Handle other IO exceptions
                            Log.d(TAG, "IO error: " + ioe.getMessage());

                            // Also reached when onDestroy closes the socket during receive; since
                            // onDestroy has removed the watchdog, no new listener follows then.
                            cleanupCotMulticastThread(input);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Covers setup failures such as an unparsable port, an unresolvable group or a
                    // failed join; the cleanup lets the watchdog retry.
                    Log.e(TAG, "Exception with cot multicast socket listener thread: " + e);

                    cleanupCotMulticastThread(input);
                }
            }
        };

        Thread cotMulticastThread = new Thread(runnable);
        cotMulticastThread.start();
    }

    /**
     * Clears the running flag first, so a watchdog tick after this point starts a new listener,
     * then closes whichever CoT socket is current.
     */
    private void cleanupCotMulticastThread(BufferedReader input){
        isCoTMulticastRunning = false;
        if(input != null){
            try {
                input.close();
            } catch (IOException e) {
                Log.e(TAG, "Error when trying to close cot monitor thread input reader");
            }
        }
        if(cotMulticastSocket != null){
            cotMulticastSocket.close();
        }
    }

    /**
     * ISnapShotCallback functions
     */
    @Override
    public void onSnapShotDone(final String file) {
        // Posting through mapView runs the toast on the view's UI thread, so this callback works
        // from any thread.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(pluginContext, "snapshot saved: " + file, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSnapShotError(final String file) {
        // Same as onSnapShotDone, but reports the file that could not be saved.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(pluginContext, "could not save snapshot: " + file, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * IVideoRecordCallback functions
     */
    @Override
    public void onVideoRecordingDone() {
        // Shown on the UI thread through mapView; the folder named in the text is fixed and not
        // read from any setting.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(pluginContext, "Video saved to atak/tools/CheckPoints/VideoRecordings", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoRecordingError() {

    }

    //---------------------------------------------------------------------------------
    // Camera Manual Record Video
    //---------------------------------------------------------------------------------

    /**
     * Starts a new Thread capable of recording a stream from the server
     * @param ipAddress
     * @param port
     * @param callsign
     * @param videoRecordCallback
     */
    public void manualRecord(String ipAddress, String port, String callsign, IVideoRecordCallback videoRecordCallback){
        // Picks the camera by port: with prefPort1 "8081" and prefPort2 "8082", port "8082" gives
        // camera 2; a port matching neither leaves -1 and nothing starts. port must be non-null,
        // since equals is called on it.
        int cameraNumber = -1;
        if(port.equals(prefPort1)){
            cameraNumber = 1;
        }else if(port.equals(prefPort2)){
            cameraNumber = 2;
        }

        // The record thread is built before manualVideoStart because the setup thread uses it once
        // the connection opens; startRecording is called right away, while the thread's start
        // comes later from the setup thread.
        if(cameraNumber == 1){
            isCamera1ManuallyRecording = true;

            // setup manual record thread 1
            camera1ManualRecordThread = new MjpegManualRecordThread(this, videoRecordCallback, sharedPreferences, cameraNumber);

            // create input stream from the camera's stream url
            manualVideoStart(ipAddress, port, callsign, 1);

            // start recording on the manual record thread
            camera1ManualRecordThread.startRecording();

        }else if(cameraNumber == 2){
            isCamera2ManuallyRecording = true;

            // setup manual record thread 2
            camera2ManualRecordThread = new MjpegManualRecordThread(this, videoRecordCallback, sharedPreferences, cameraNumber);

            // create input stream from the camera's stream url
            manualVideoStart(ipAddress, port, callsign, 2);

            // start recording on the manual record thread
            camera2ManualRecordThread.startRecording();
        }
    }

    /**
     * Numbers other than 1 and 2 are ignored. The record thread is first told to finish its
     * recording, then manualVideoStop stops and joins it and closes the stream.
     */
    public void manualStopRecord(int cameraNumber){
        if(cameraNumber == 1){
            isCamera1ManuallyRecording = false;
            if(camera1ManualRecordThread != null){
                camera1ManualRecordThread.timeToFinishRecording();
                manualVideoStop(1);
            }
        }else if(cameraNumber == 2){
            isCamera2ManuallyRecording = false;
            if(camera2ManualRecordThread != null){
                camera2ManualRecordThread.timeToFinishRecording();
                manualVideoStop(2);
            }
        }
    }

    /**
     * Called from manualRecord() to connect to the camera's mjpeg stream
     * @param ipAddress
     * @param port
     * @param callsign
     */
    private void manualVideoStart(String ipAddress, String port, String callsign, int cameraNumber){
        // build connection url
        StringBuilder strBuilder = new StringBuilder("Http://");
        strBuilder.append(ipAddress).append(":").append(port);
        String url = strBuilder.toString();

        // run task to start background connection for mjpeg stream and pass to appropriate inputStream member field
        ManualStreamReadSetupThread manualStreamReadSetupThread = new ManualStreamReadSetupThread(ipAddress, url, callsign, cameraNumber);
        // Connecting runs on this new thread, and manualVideoStart returns at once.
        manualStreamReadSetupThread.start();
    }

    /**
     * Inner class, so it writes the enclosing manager's per-camera stream fields and starts its
     * record threads.
     */
    public class ManualStreamReadSetupThread extends Thread {
        private final String ipAddress, url, callsign;
        private final int cameraNumber;

        public ManualStreamReadSetupThread(String ipAddress, String url, String callsign, int cameraNumber){
            this.ipAddress = ipAddress;
            this.url = url;
            this.callsign = callsign;
            this.cameraNumber = cameraNumber;
        }

        /**
         * Connects on this thread, so the caller of manualRecord is not held up by the camera.
         */
        @Override
        public void run() {
            try {
                // open a connection to the server
                Log.d(TAG, "Connecting to: " + url);
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // set timeout to 5 seconds
                con.setConnectTimeout(5000);
                // 5000 ms for the connect and the same for reads; the read timeout applies to
                // reads on the stream handed to the record thread as well.
                con.setReadTimeout(5000);

                int responseCode = con.getResponseCode();
                Log.d(TAG, "Response Code: " + responseCode);

                // A non-200 code is only logged; the code below still tries to read the stream.
                if(responseCode != 200){
                    Log.e(TAG, "error connecting to auto record stream: " + responseCode);
                }

                // The record thread is started only here, after the stream exists, so it never
                // runs without an input stream.
                if(cameraNumber == 1){
                    // hand the new mjpeg inputStream to the manual record thread and start it
                    camera1ManualInputStream = new MjpegInputStream(con.getInputStream());
                    camera1ManualRecordThread.setInputStream(camera1ManualInputStream, ipAddress, callsign);
                    camera1ManualRecordThread.start();
                }else if(cameraNumber == 2){
                    // hand the new mjpeg inputStream to the manual record thread and start it
                    camera2ManualInputStream = new MjpegInputStream(con.getInputStream());
                    camera2ManualRecordThread.setInputStream(camera2ManualInputStream, ipAddress, callsign);
                    camera2ManualRecordThread.start();
                }

            } catch (Exception e) {
                // Any failure leaves the record thread unstarted; the recording flag stays as
                // manualRecord set it until manualStopRecord runs.
                Log.e(TAG, "error connecting to auto record stream");
            }
        }
    }

    /**
     * Stops and joins the record thread before closing its input stream, so the thread is not
     * reading from a stream that is being closed.
     */
    private void manualVideoStop(int cameraNumber){
        if(cameraNumber == 1){
            isCamera1ManuallyRecording = false;

            // release manual record thread and input stream
            if(camera1ManualRecordThread != null){
                // The join loop retries after each interrupt until the thread has ended; if the
                // thread was never started, join returns at once.
                camera1ManualRecordThread.stopRunning();

                // wait for manual record thread 1 to finish
                boolean retry = true;
                while(retry){
                    try {
                        camera1ManualRecordThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Error joining thread 1: " + e);
                    }
                }
                // Cleared so the next manualRecord builds a new record thread, since a thread can
                // be started only once.
                camera1ManualRecordThread = null;
            } else{
                Log.e(TAG, "Auto Record Thread 1 is null");
            }

            if(camera1ManualInputStream != null){
                try {
                    // A close failure is only logged, and the field is still cleared below.
                    camera1ManualInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing inputStream 1: " + e);
                }
                camera1ManualInputStream = null;
            }else{
                Log.e(TAG, "Auto Input Stream 1 is null");
            }
        }else if(cameraNumber == 2){
            isCamera2ManuallyRecording = false;

            // release manual record thread and input stream
            if(camera2ManualRecordThread != null){
                camera2ManualRecordThread.stopRunning();

                // wait for manual record thread 2 to finish
                boolean retry = true;
                while(retry){
                    try {
                        camera2ManualRecordThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Error joining thread 2: " + e);
                    }
                }
                camera2ManualRecordThread = null;
            } else{
                Log.e(TAG, "Auto Record Thread 2 is null");
            }

            if(camera2ManualInputStream != null) {
                try {
                    camera2ManualInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing inputStream 2: " + e);
                }
                camera2ManualInputStream = null;
            }else{
                Log.e(TAG, "Auto Input Stream 2 is null");
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the camera address and port keys cause work here, reloading all three values; the
        // per-camera record, snapshot and alert keys reach the case below without any action.
        switch(key){
            case "checkpoint_camera_url":
            case "checkpoint_camera_port_1":
            case "checkpoint_camera_port_2":
                loadIpAddresses();
                break;
            case "checkpoint_auto_record_camera_1":
            case "checkpoint_auto_snapshot_camera_1":
            case "checkpoint_audio_alert_camera_1":
            case "checkpoint_auto_vibrate_camera_1":
            case "checkpoint_audio_alert_file_camera_1":

                break;
        }
    }
}
