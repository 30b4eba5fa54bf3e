package com.galdetix.android.checkpoints.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.galdetix.comms.CotService;
import com.galdetix.coremap.maps.coords.Ellipsoid;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MGRSPoint;
import com.galdetix.coremap.maps.coords.UTMPoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckPointUtils {

    private static final String TAG = "CheckPointUtils";

    private static File audioAlertFilesDir = getAudioAlertFilesDir();
    private static File videoRecordingsDir = getVideoRecordingsDir();

    private static File snapShotDir = getSnapShotDir();
    private static File crashDir = getCrashDir();
    private static File checkPointDir = getCheckPointDir();
    private static File camera1VideosDir = getCamera1VideosDir();
    private static File camera2VideosDir = getCamera2VideosDir();
    private static File camera1SnapShotsDir = getCamera1SnapShotsDir();
    private static File camera2SnapShotsDir = getCamera2SnapShotsDir();
    private static File pdfFilesDir = getPdfFilesDir();

    /**
     * This will ensure that the default assets inside the assets directory
     * (the PDF files and the audio alert files) are copied onto the external storage directory
     * ( ...../atak/tools/CheckPoints/.... ) if they are not already present
     *
     * @param resources context's assets
     */
    public static void ensureDefaultFiles(Resources resources) {
        File pdfFilePresent = new File(getPdfFilesDir(),
                "CheckPoints_ATAK_Plugin_1.0_20_OCT_2024.pdf");
        if (!pdfFilePresent.exists()) {
            AssetManager assetManager = resources.getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("CheckPoints_ATAK_Plugin_1.0_20_OCT_2024.pdf");
                File pdfFile = new File(getPdfFilesDir(),
                        "CheckPoints_ATAK_Plugin_1.0_20_OCT_2024.pdf");
                out = new FileOutputStream(pdfFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found Exception: " + e);
            } catch (IOException e) {
                Log.e(TAG, "Exception copying assets: " + e);
            } finally {
                try {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception closing input stream: " + e);
                        }
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception closing output stream: " + e);
                        }
                    }
                }
            }
        }

        File pdfFile2Present = new File(getPdfFilesDir(),
                "CheckPoints_MIL_SETUP_1.0_20_OCT_2024.pdf");
        if (!pdfFile2Present.exists()) {
            AssetManager assetManager = resources.getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("CheckPoints_MIL_SETUP_1.0_20_OCT_2024.pdf");
                File pdfFile = new File(getPdfFilesDir(),
                        "CheckPoints_MIL_SETUP_1.0_20_OCT_2024.pdf");
                out = new FileOutputStream(pdfFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found Exception: " + e);
            } catch (IOException e) {
                Log.e(TAG, "Exception copying assets: " + e);
            } finally {
                try {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception closing input stream: " + e);
                        }
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception closing output stream: " + e);
                        }
                    }
                }
            }
        }

        File audioAlertFilePresent = new File(getAudioAlertFilesDir(), "klaxon.mp3");
        if (!audioAlertFilePresent.exists()) {
            AssetManager assetManager = resources.getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("klaxon.mp3");
                File klaxonFile = new File(getAudioAlertFilesDir(), "klaxon.mp3");
                out = new FileOutputStream(klaxonFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                in.close();
                out.close();
                in = assetManager.open("AnsweringMachineBeep.mp3");
                File answeringMachineFile = new File(getAudioAlertFilesDir(),
                        "answeringMachineBeep.mp3");
                out = new FileOutputStream(answeringMachineFile);
                buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                in.close();
                out.close();
                in = assetManager.open("ElectronicChime.mp3");
                File elecChimeFile = new File(getAudioAlertFilesDir(), "electronicChime.mp3");
                out = new FileOutputStream(elecChimeFile);
                buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

            } catch (FileNotFoundException e) {
                Log.e(TAG, "File Not Found Exception: " + e);
            } catch (IOException e) {
                Log.e(TAG, "Exception copying assets: " + e);
            } finally {
                try {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception closing input stream: " + e);
                        }
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Exception closing output stream: " + e);
                        }
                    }
                }
            }
        }

    }

    /**
     * This will ensure that the main directory
     * ( ...../atak/tools/CheckPoints/.... ) is created
     * as well as internal subdirectories
     * ( ...../atak/tools/CheckPoints/AudioAlertFiles/.... ),
     * ( ...../atak/tools/CheckPoints/VideoRecordings/.... ),
     * ( ...../atak/tools/CheckPoints/SnapShots/.... ),
     * ( ...../atak/tools/CheckPoints/Crash Logs/....)
     */
    public static void ensureDirectoryStructure() {
        getCheckPointDir();
        getCrashDir();
        getSnapShotDir();
        getVideoRecordingsDir();
        getAudioAlertFilesDir();
        getCamera1VideosDir();
        getCamera2VideosDir();
        getCamera1SnapShotsDir();
        getCamera2SnapShotsDir();
        getPdfFilesDir();
    }

    /**
     * Reset all the files directories
     */
    public static void recreateDirectoryStructure() {
        //reset all saved file directories
        audioAlertFilesDir = null;
        videoRecordingsDir = null;
        snapShotDir = null;
        crashDir = null;
        checkPointDir = null;
        camera1VideosDir = null;
        camera2VideosDir = null;
        camera1SnapShotsDir = null;
        camera2SnapShotsDir = null;
        pdfFilesDir = null;

        //go through each of the functions to set the directories again
        getCheckPointDir();

        getAudioAlertFilesDir();
        getVideoRecordingsDir();
        getSnapShotDir();
        getCrashDir();

        getCamera1VideosDir();
        getCamera2VideosDir();
        getCamera1SnapShotsDir();
        getCamera2SnapShotsDir();
        getPdfFilesDir();
    }

    /**
     * This will return the path to the pdf directory
     * ( ...../atak/tools/CheckPoints/PdfFiles/ )
     *
     * @return returns the pdf directory
     */
    public static File getPdfFilesDir() {
        if (pdfFilesDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("PdfFiles");

            pdfFilesDir = new File(sb.toString());
            Log.d(TAG, "creating PDF directory");
            pdfFilesDir.mkdirs();
        }
        return pdfFilesDir;
    }

    /**
     * This will return the path to the audio alert directory
     * ( ...../atak/tools/CheckPoints/AudioAlertFiles/ )
     *
     * @return returns the path to the audio alert directory
     */
    public static File getAudioAlertFilesDir() {

        if (audioAlertFilesDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("AudioAlertFiles");

            audioAlertFilesDir = new File(sb.toString());
            Log.d(TAG, "creating directory");
            audioAlertFilesDir.mkdirs();
        }
        return audioAlertFilesDir;
    }

    /**
     * This will return the path to the Snapshots from camera 2 directory
     * ( ...../atak/tools/CheckPoints/SnapShots/Camera2/ )
     *
     * @return returns the path to the screenshot directory from camera 2
     */
    public static File getCamera2SnapShotsDir() {
        if (camera2SnapShotsDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("SnapShots")
                    .append(File.separator)
                    .append("Camera2");

            camera2SnapShotsDir = new File(sb.toString());
            Log.d(TAG, "creating snapshots camera 2 directory");
            camera2SnapShotsDir.mkdirs();
        }
        return camera2SnapShotsDir;
    }

    /**
     * This will return the path to the Snapshots from camera 1 directory
     * ( ...../atak/tools/CheckPoints/SnapShots/Camera1/ )
     *
     * @return returns the path to the screenshot directory from camera 1
     */
    public static File getCamera1SnapShotsDir() {
        if (camera1SnapShotsDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("SnapShots")
                    .append(File.separator)
                    .append("Camera1");

            camera1SnapShotsDir = new File(sb.toString());
            Log.d(TAG, "creating snapshots camera 1 directory");
            camera1SnapShotsDir.mkdirs();
        }
        return camera1SnapShotsDir;
    }

    /**
     * This will return the path to the Videos from camera 2 directory
     * ( ...../atak/tools/CheckPoints/VideoRecordings/Camera2/ )
     *
     * @return returns the path to the video directory from camera 2
     */
    public static File getCamera2VideosDir() {
        if (camera2VideosDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("VideoRecordings")
                    .append(File.separator)
                    .append("Camera2");

            camera2VideosDir = new File(sb.toString());
            Log.d(TAG, "creating camera2 videos directory");
            camera2VideosDir.mkdirs();
        }
        return camera2VideosDir;
    }

    /**
     * This will return the path to the Videos from camera 1 directory
     * ( ...../atak/tools/CheckPoints/VideoRecordings/Camera1/ )
     *
     * @return returns the path to the video directory from camera 1
     */
    public static File getCamera1VideosDir() {
        if (camera1VideosDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("VideoRecordings")
                    .append(File.separator)
                    .append("Camera1");

            camera1VideosDir = new File(sb.toString());
            Log.d(TAG, "creating camera1 videos directory");
            camera1VideosDir.mkdirs();
        }
        return camera1VideosDir;
    }

    /**
     * This will return the path to the video recording directory
     * ( ...../atak/tools/CheckPoints/VideoRecordings/ )
     *
     * @return returns the path to the Videos directory for camera 1 and camera 2 video
     * recordings
     */
    public static File getVideoRecordingsDir() {
        if (videoRecordingsDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("VideoRecordings");

            videoRecordingsDir = new File(sb.toString());
            Log.d(TAG, "creating directory");
            videoRecordingsDir.mkdirs();
        }
        return videoRecordingsDir;
    }

    /**
     * This will return the path to the screen shot directory
     * ( ...../atak/tools/CheckPoints/SnapShots/ )
     *
     * @return returns the path to the screenshot directory for camera 1 and camera 2 screenshots
     */
    public static File getSnapShotDir() {
        if (snapShotDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("SnapShots");

            snapShotDir = new File(sb.toString());
            Log.d(TAG, "creating directory");
            snapShotDir.mkdirs();
        }
        return snapShotDir;
    }

    /**
     * This will return the path to the crash log directory
     * ( ...../atak/tools/CheckPoints/Crash Logs/ )
     *
     * @return returns the path to the crash logs directory
     */
    public static File getCrashDir() {
        if (crashDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints")
                    .append(File.separator)
                    .append("Crash Logs");

            crashDir = new File(sb.toString());

            Log.d(TAG, "creating directory");
            crashDir.mkdirs();
        }

        return crashDir;
    }

    /**
     * This will return the path to the checkpoint directory
     * ( ...../atak/tools/CheckPoints/ )
     *
     * @return returns the path to the checkpoint directory
     */
    public static File getCheckPointDir() {
        if (checkPointDir == null || !checkPointDir.exists()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder sb = new StringBuilder(path);
            sb.append(File.separator)
                    .append("atak")
                    .append(File.separator)
                    .append("tools")
                    .append(File.separator)
                    .append("CheckPoints");

            checkPointDir = new File(sb.toString());

            Log.d(TAG, "creating directory");
            checkPointDir.mkdirs();
        }

        return checkPointDir;
    }

    /**
     * This will return just todays date
     * in the format yyyyMMdd
     * @return todays date without the time
     */
     public static String getDate(){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("yyyyMMdd");
        date.setTimeZone(cal.getTimeZone());
        String dateStr = date.format(currentLocalTime);
        return dateStr;
    }


    /**
     * This will return just the current time
     * in the format HH:mm:ss
     * @return the current time without the date
     */
    public static String getTime(){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("HH:mm:ss");
        date.setTimeZone(cal.getTimeZone());
        String timeStr = date.format(currentLocalTime);
        return timeStr;
    }

    /**
     * This will grab the current date and time
     * NOTE this uses a space to separate the date and time
     * so if using a filename, where spaces aren't allowed
     * then you will need to do a string replace
     *
     * @return returns the current date and time
     */
    public static String getDateTime() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss_SSS");
        date.setTimeZone(cal.getTimeZone());
        String dateTimeStr = date.format(currentLocalTime);
        return dateTimeStr;
    }

    /**
     * This will create a text file which keep track of any changes to the netmask
     *
     * @param netmaskValue the netmask Entered by the user or configured by CheckPoints
     */
    public static void writeNetmaskToLog(String netmaskValue) {

        File textFile = new File(CheckPointUtils.getCheckPointDir(), "board_changes_log" + ".txt");
        FileWriter textFileWriter = null;

        try {


            textFileWriter = new FileWriter(textFile, true); //true for appending
            textFileWriter.append(CheckPointUtils.getDate() + " " + CheckPointUtils.getTime()).append(" ")
                    .append("NetmaskIP Address - ").append(netmaskValue).append("\n");

        } catch (IOException e) {
            Log.e(TAG,"Error while saving netmask to log: "+e);
        } finally{
            try{
                if (textFileWriter != null){
                    textFileWriter.flush();
                    textFileWriter.close();
                }
            } catch(IOException e){
                Log.e(TAG, "Error while trying to close the file: " + e);
            }
        }
    }
    /**
     * This will create a text file which keep track of any changes to the IP Address
     *
     * @param ipAddressValue the IP Address Entered by the user or configured by CheckPoints
     */
    public static void writeIPAddressToLog(String ipAddressValue){

        File textFile = new File(CheckPointUtils.getCheckPointDir(), "board_changes_log"+".txt");
        FileWriter textFileWriter = null;

        try{

            textFileWriter = new FileWriter(textFile, true); //true for appending
            textFileWriter.append(CheckPointUtils.getDate()+ " " +CheckPointUtils.getTime()).append(" ")
                    .append("IP Address - ").append(ipAddressValue).append("\n");

        }catch(IOException e) {
            Log.e(TAG,"Error while saving ipaddress to log: "+e);
        } finally{
            try{
                if (textFileWriter != null){
                    textFileWriter.flush();
                    textFileWriter.close();
                }
            } catch(IOException e){
                Log.e(TAG, "Error while trying to close the file: " + e);
            }
        }

    }

    /**
     * This will create a text file which keep track of when a password is used. The file is on
     * shared storage, so the password itself is masked and never written.
     *
     * @param password the password Entered by the user or configured by CheckPoints
     */
    public static void writePasswordToLog(String password) {

        File passwordLogTxt = new File(getCheckPointDir(),"password_log.txt");

        FileWriter textFileWriter = null;
        try{

           textFileWriter = new FileWriter(passwordLogTxt, true);
           textFileWriter.append(getDate()+ " " +getTime()).append(" ")
                   .append("Password - ").append("********").append("\n");

        }catch(IOException e) {
            Log.e(TAG,"Error while saving password to log: "+e);
        }finally{
            try{
                if (textFileWriter != null){
                    textFileWriter.flush();
                    textFileWriter.close();
                }
            } catch(IOException e){
                Log.e(TAG, "Error while trying to close the file: " + e);
            }
        }
    }

    /**
     * This will recursively delete the path specified, including files and directories
     * @param fileOrDirectory the file path to be deleted
     */
    public static void recursiveDelete(File fileOrDirectory) {

        if (!fileOrDirectory.exists()){
            return;
        }
        if (fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()){
                recursiveDelete(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * This will return the size string of the bytes passed in
     * ex: 23544 to 23.5 kB (SI) or 23.0 KB
     *
     * @param bytes the bytes size value you want to convert
     * @param si true if SI units, false if not.
     *           true - 1 MB = 1,000,000 bytes (SI units)
     *           false - 1 MB = 1,048,576 bytes
     * @return the size string eg. 23.4 MB, 2.3 GB etc...
     */
    public static String getSizeString(long bytes, boolean si){

        int unit = si ? 1000 : 1024;
        if (bytes < unit){
            return bytes + " B";
        }

        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = Character.toString((si ? "kMGTPE" : "KMGTPE").charAt(exp-1));

        return String.format("%.1f %sB", bytes/Math.pow(unit, exp), pre);
    }

    /**
     * This will check to see if the IP address value is valid
     * @param ipAddressValue the IP address to be tested
     * @return true if the IP address is valid (ipV4)
     *          false if not valid
     */
    public static boolean isValidIpAddress(String ipAddressValue){
        String IP_ADDRESS_REGEX = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

        Pattern pattern = Pattern.compile(IP_ADDRESS_REGEX);
        Matcher matcher = pattern.matcher(ipAddressValue);
        if (matcher.find()){
            return true;
        }
        return false;
    }

    /**
     * Builds the DHCP range (x.x.x.50 to x.x.x.75) from the first three octets of the IP
     * @param ipValue the IP address
     * @return the start and end of the DHCP range
     */
    public static String[] getDHCPRange(String ipValue){
        //split the IP by the period
        String[] ipValues = ipValue.split("\\.");
        StringBuilder sb = new StringBuilder();
        sb.append(ipValues[0]).append(".").append(ipValues[1]).append(".").append(ipValues[2]);

        String[] dhcpRange = new String[2];
        dhcpRange[0] = sb.toString()+".50";
        dhcpRange[1] = sb.toString()+".75";

        return dhcpRange;
    }

    /**
     * This will check to see if the multicast address is valid
     * @param groupAddress the IP address to be tested
     * @return true if the group address is valid (224.0.0.0/4).
     *          false if not valid
     */
    public static boolean isValidMulticastIpAddress(String groupAddress){
        String MULTICAST_ADDRESS_REGEX = "^2(?:2[4-9]|"+
                "3\\d)(?:\\.(?:25[0-5]|2[0-4]"+
                "\\d|1\\d\\d|[1-9]\\d?|0)){3}$";

        Pattern pattern = Pattern.compile(MULTICAST_ADDRESS_REGEX);
        Matcher matcher = pattern.matcher(groupAddress);
        if (matcher.find()){
            return true;
        }
        return false;
    }

    /**
     * This will check to see if the Port value is valid
     *
     * @param portValue the port address to be tested
     * @return true if valid port (0 - 65535)
     *          false if not valid
     */
    public static boolean isValidPort(String portValue){
        String PORT_REGEX = "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|"+
                "65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$";

        Pattern pattern = Pattern.compile(PORT_REGEX);
        Matcher matcher = pattern.matcher(portValue);
        if (matcher.find()){
            return true;
        }
        return false;
    }

    /**
     * This will convert milliseconds to a string format
     * @param mills the milliseconds to be converted to a string
     * @return the string representing hours, minutes and seconds
     */
    public static String convertMillisecondsToHoursMinutesSeconds(long mills){
        return String.format("%02dh:%02dm:%02ds",
                TimeUnit.MILLISECONDS.toHours(mills),
                TimeUnit.MILLISECONDS.toMinutes(mills) %
                        TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(mills) %
                        TimeUnit.MINUTES.toSeconds(1));

    }

    /**
     * This will return the network address based on the IP address and netmask
     * @param ipValueSplit the IP Address already split into an array
     * @param netmaskValueSplit the netmask already split into an array
     * @return returns the result of the IP and netmask "AND" operation.
     */
    public static String getNetworkAddress(String[] ipValueSplit, String[] netmaskValueSplit){
            return getSubnetAddress(ipValueSplit, netmaskValueSplit);
    }

    /**
     * This will return the subnet address based on the IP address and netmask
     * @param ipValueSplit the IP Address already split into an array
     * @param netmaskValueSplit the netmask already split into an array
     * @return returns the result of the IP and netmask "AND" operation.
     */
    public static String getSubnetAddress(String[] ipValueSplit, String[] netmaskValueSplit){
        StringBuilder sb = new StringBuilder();
        String firstBlockValue = Integer.toString( Integer.parseInt(ipValueSplit[0]) & Integer.parseInt(netmaskValueSplit[0]));
        String secondBlockValue = Integer.toString( Integer.parseInt(ipValueSplit[1]) & Integer.parseInt(netmaskValueSplit[1]));
        String thirdBlockValue = Integer.toString( Integer.parseInt(ipValueSplit[2]) & Integer.parseInt(netmaskValueSplit[2]));
        String fourthBlockValue = Integer.toString( Integer.parseInt(ipValueSplit[3]) & Integer.parseInt(netmaskValueSplit[3]));
        sb.append(firstBlockValue).append(".").append(secondBlockValue).append(".").append(thirdBlockValue).append(".").append(fourthBlockValue);
        return sb.toString();
    }

    /**
     * This will return the broadcast address based on the IP address and netmask
     * @param ipValueSplit the IP Address already split into an array
     * @param netmaskValueSplit the netmask already split into an array
     * @return broadcastValue the broadcast address of this network
     */
    public static String getBroadcastAddress(String[] ipValueSplit, String[] netmaskValueSplit){
        StringBuilder sb2 = new StringBuilder();
        //NOTE the result of OR'ing the IP octet with the inverted netmask octet
        String result = Integer.toString(Integer.parseInt(ipValueSplit[1]) | ~Integer.parseInt(netmaskValueSplit[1]) & 0xff);
        String result2 = Integer.toString(Integer.parseInt(ipValueSplit[2]) | ~Integer.parseInt(netmaskValueSplit[2]) & 0xff);
        sb2.append(ipValueSplit[0]).append(".").append(result).append(".").append(result2).append(".").append("255");
        return sb2.toString();
    }

    /**
     * This will ensure that the CIDR value is within 8 to 24 if not return false
     *
     * @param cidrValue the CIDR entered by the user
     * @return returns true if CIDR is valid (8 -24)
     *          if not valid then return false
     */
    public static boolean isValidCIDR(String cidrValue){

        int cidr;
        try {
            cidr = Integer.parseInt(cidrValue);
        } catch (NumberFormatException e) {
            return false;
        }
        if (7 < cidr && cidr < 25) {
            return true;
        }
        return false;
    }

    /**
     * CIDR value conversions to netmask based of its corresponding value
     * @param cidrValue the CIDR value entered by the user
     * @return the netmask string value
     */
    public static String cidrToNetmask(String cidrValue){
        String netmask = "";

        switch (cidrValue){
            case "8":
                netmask = "255.0.0.0";
                return netmask;
            case "9":
                netmask = "255.128.0.0";
                return netmask;
            case "10":
                netmask = "255.192.0.0";
                return netmask;
            case "11":
                netmask = "255.224.0.0";
                return netmask;
            case "12":
                netmask = "255.240.0.0";
                return netmask;
            case "13":
                netmask = "255.248.0.0";
                return netmask;
            case "14":
                netmask = "255.252.0.0";
                return netmask;
            case "15":
                netmask = "255.254.0.0";
                return netmask;
            case "16":
                netmask = "255.255.0.0";
                return netmask;
            case "17":
                netmask = "255.255.128.0";
                return netmask;
            case "18":
                netmask = "255.255.192.0";
                return netmask;
            case "19":
                netmask = "255.255.224.0";
                return netmask;
            case "20":
                netmask = "255.255.240.0";
                return netmask;
            case "21":
                netmask = "255.255.248.0";
                return netmask;
            case "22":
                netmask = "255.255.252.0";
                return netmask;
            case "23":
                netmask = "255.255.254.0";
                return netmask;
            case "24":
                netmask = "255.255.255.0";
                return netmask;
            default:
                return netmask;
        }

    }

    /**
     * This will conver the netmask to CIDR netmask equivalent:
     *      netmask
     *        255.255.0.0
     *             |
     *             |
     *       CIDR equivalent 16
     *
     * @param netmaskValue the netmask entered by the user
     * @return CIDR value of the netmask
     */
    public static String netmaskToCIDR(String netmaskValue){
        String cidr = "";
        switch (netmaskValue){
            case "255.0.0.0":
                cidr = "8";
                return cidr;
            case "255.128.0.0":
                cidr = "9";
                return cidr;
            case "255.192.0.0":
                cidr = "10";
                return cidr;
            case "255.224.0.0":
                cidr = "11";
                return cidr;
            case "255.240.0.0":
                cidr = "12";
                return cidr;
            case "255.248.0.0":
                cidr = "13";
                return cidr;
            case "255.252.0.0":
                cidr = "14";
                return cidr;
            case "255.254.0.0":
                cidr = "15";
                return cidr;
            case "255.255.0.0":
                cidr = "16";
                return cidr;
            case "255.255.128.0":
                cidr = "17";
                return cidr;
            case "255.255.192.0":
                cidr = "18";
                return cidr;
            case "255.255.224.0":
                cidr = "19";
                return cidr;
            case "255.255.240.0":
                cidr = "20";
                return cidr;
            case "255.255.248.0":
                cidr = "21";
                return cidr;
            case "255.255.252.0":
                cidr = "22";
                return cidr;
            case "255.255.254.0":
                cidr = "23";
                return cidr;
            case "255.255.255.0":
                cidr = "24";
                return cidr;
            default:
                return cidr;
        }
    }

    /**
     * This will add an enabled input with the given connect string and description
     * to the CoT service
     *
     * @param applicationContext the context used to create the CoT service
     * @param connectString the connection string
     * @param description the description of the audio config
     */
    public static void addInputMethod(Context applicationContext, String connectString, String description) {

        CotService cotService = new CotService(applicationContext);

        Bundle bundle = new Bundle();
        bundle.putString("connectString", connectString);
        bundle.putString("description", description);
        bundle.putBoolean("enabled", true);

        cotService.addInput(connectString, bundle);

    }

    /**
     * This will test to see if the latitude coordinate is valid
     * based on the maxes an mins
     * @param latitude the latitude coordinate
     * @return true if valid
     *         false if not valid
     */
    public static boolean isValidLatitude(String latitude){
        String tempLatitude = latitude.replaceAll("[^-\\d.]+", "");
        double doubleLatitude;
        try {
            doubleLatitude = Double.parseDouble(tempLatitude);
        } catch (NumberFormatException e) {
            return false;
        }

        // valid is -90, 90
        if (doubleLatitude < -90.0) {
            return false;
        } else if (doubleLatitude > 90.0) {
            return false;
        }

        return true;
    }

    /**
     * This will test to see if the longitude coordinate is valid
     * based on the maxes an mins
     * @param longitude the longitude coordinate
     * @return true if valid
     *         false if not valid
     */
    public static boolean isValidLongitude(String longitude) {
        String tempLongitude = longitude.replaceAll("[^-\\d.]+","");
        double doubleLongitude;
        try {
            doubleLongitude = Double.parseDouble(tempLongitude);
        } catch (NumberFormatException e) {
            return false;
        }

        // valid is -180, 180
        if (doubleLongitude < -180.0) {
            return false;
        } else if (doubleLongitude > 180.0) {
            return false;
        }
        return true;
    }

    /**
     * Takes in the latitude and longitude and returns the MGRS string
     * @param latitude the latitude coordinate to be used
     * @param longitude the longitude coordinate to be used
     * @return the MGRS string based on the latitude and longitude input
     */
    public static String getMGRS(String latitude, String longitude) {

        //pass in lat long
        MGRSPoint mgrsPoint = new MGRSPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        String mgrsString = mgrsPoint.toString();
        //parse the string accordingly
        String zone = mgrsString.substring(0,3);
        String grid = mgrsString.substring(3,5);
        String easting = mgrsString.substring(5,10);
        String northing = mgrsString.substring(10,15);
        return zone+" "+grid+" "+easting+" "+northing;
    }

    /**
     * Takes in the MGRS coordinate string and converts it back to
     * latitude and longitue coordinate
     * @param mgrsString the MGRS coordinate
     * @return the latitude and longitude based on the MGRS string
     */
    public static double[] getLatLonFromMGRS(String mgrsString){
        MGRSPoint mgrsPoint;
        //parse the string accordingly
        String zone = mgrsString.substring(0,3);
        String grid = mgrsString.substring(3,5);
        String easting = mgrsString.substring(5,10);
        String northing = mgrsString.substring(10,15);
        mgrsPoint = MGRSPoint.decode(zone, grid, easting, northing, Ellipsoid.WGS_84, null);
        //convert mgrs to UTM
        UTMPoint utmPoint = mgrsPoint.toUTMPoint(null);
        GeoPoint geoPoint = utmPoint.toGeoPoint(); //convert to LatLng
        return new double[]{geoPoint.getLatitude(), geoPoint.getLongitude()};
    }
}
