/*
 * Keeps one shared list of camera feeds, filled from CoT XML events, from the JSON array saved in
 * preferences and from hand-jammed entries, and tells every registered listener after each change.
 * `init` must run before anything else, because it sets the map view and preferences the other
 * methods use and starts a timer that posts the stale sweep to the map view every second. A CoT
 * message is parsed on the caller's thread, and only the list change is posted. A new uid is
 * appended and the whole list is saved again, while a known uid is updated in place. The list and
 * the listener list each use their own monitor.
 */
package com.galdetix.android.checkpoints.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.galdetix.android.checkpoints.objects.IOnFeedDataSetChanged;
import com.galdetix.android.checkpoints.objects.SensorMetaData;
import com.galdetix.android.maps.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps the camera feeds (sensors) known to the plugin: those the board announces over CoT and
 * those the user hand-jams. The list is changed only on the UI thread, so adapters may hold it;
 * other threads read it under its lock. Every feed is stored in the default preferences.
 */
public class SensorMetaDataManager {

    private static final String TAG = "SensorMetaDataManager";
    /**
     * Preference key holding the whole list as one JSON array string. When the key is absent,
     * `getAllStoredSensors` reads it as "[]", an empty list.
     */
    public static final String STORED_SENSORS_KEY = "checkpoints_stored_sensors";
    /**
     * With a 1000 ms period, a feed is marked stale at most about one second, plus the UI queue
     * delay, after its stale time.
     */
    private static final long STALE_CHECK_PERIOD_MS = 1000;

    /**
     * Created lazily by `getInstance` under the class lock.
     */
    private static SensorMetaDataManager instance;

    /**
     * Guarded by its own monitor: every read and change here syncs on it.
     */
    private final ArrayList<SensorMetaData> currentSensors = new ArrayList<>();
    /**
     * Guarded by its own monitor; `notifyListeners` copies it before calling out.
     */
    private final ArrayList<IOnFeedDataSetChanged> listeners = new ArrayList<>();
    private MapView mapView;
    private SharedPreferences sharedPreferences;
    /**
     * Null until `init`, and set back to null by `onDestroy`, so a later `init` starts a fresh
     * timer.
     */
    private ScheduledExecutorService staleChecker;

    private SensorMetaDataManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two managers.
     */
    public static synchronized SensorMetaDataManager getInstance() {
        if (instance == null) {
            instance = new SensorMetaDataManager();
        }
        return instance;
    }

    /**
     * A second call replaces the map view and preferences but keeps the running timer, so only one
     * sweep is ever scheduled.
     */
    public void init(MapView mapView, Resources resources, Context pluginContext, SharedPreferences sharedPreferences) {
        this.mapView = mapView;
        this.sharedPreferences = sharedPreferences;
        if (staleChecker == null) {
            staleChecker = Executors.newSingleThreadScheduledExecutor();
            // The executor thread only posts; `markStaleSensors` itself runs on the map view's
            // thread. The first sweep comes after one period.
            staleChecker.scheduleAtFixedRate(() -> mapView.post(this::markStaleSensors),
                    STALE_CHECK_PERIOD_MS, STALE_CHECK_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Listeners are kept and are not notified. A sweep already posted may still run, on the
     * emptied list.
     */
    public void onDestroy() {
        if (staleChecker != null) {
            staleChecker.shutdownNow();
            staleChecker = null;
        }
        synchronized (currentSensors) {
            currentSensors.clear();
        }
    }

    /**
     * Loads the stored feeds into the live list (replacing any with the same uid).
     */
    public ArrayList<SensorMetaData> getAllStoredSensors() {
        // Entries parsed before a bad one stay in this list and are still merged below.
        ArrayList<SensorMetaData> stored = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(sharedPreferences.getString(STORED_SENSORS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                stored.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored sensors could not be read", e);
        }
        // Each stored feed replaces every live feed with the same uid; `removeFromList` needs the
        // lock held here.
        synchronized (currentSensors) {
            for (SensorMetaData sensor : stored) {
                removeFromList(sensor.getSensorUID());
                currentSensors.add(sensor);
            }
        }
        // Listeners are told even when nothing was stored.
        notifyListeners();
        // Returns only the stored feeds, not the whole live list.
        return stored;
    }

    /**
     * Parses a CoT event from the board and adds or updates its feed. Called on the CoT thread;
     * the list changes on the UI thread.
     */
    public void parseCheckPointsCoTMessage(String cotMessage) {
        final SensorMetaData sensor;
        // Any failure counts as "not ours": malformed XML, a root other than event, or no
        // connection address.
        try {
            sensor = parseCoT(cotMessage);
        } catch (Exception e) {
            Log.d(TAG, "Not a CheckPoints sensor message: " + e.getMessage());
            return;
        }
        mapView.post(() -> addOrUpdate(sensor));
    }

    /**
     * The uid, type and times come from the event's own attributes, the rest from child elements.
     * The receive time is the device clock at parse time.
     */
    static SensorMetaData parseCoT(String cotMessage) throws Exception {
        // `trim` drops whitespace before the XML declaration, which the parser would reject.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(cotMessage.trim().getBytes(StandardCharsets.UTF_8)));
        Element event = document.getDocumentElement();
        if (!event.getTagName().equals("event")) {
            throw new IllegalArgumentException("no CoT event");
        }
        // `getElementsByTagName` searches all descendants, so a nested element is found too; the
        // first in document order wins.
        Element point = child(event, "point");
        Element contact = child(event, "contact");
        Element sensor = child(event, "sensor");
        Element video = child(event, "__video");
        Element connection = child(event, "ConnectionEntry");
        // `getAttribute` gives "" for a missing attribute, so a missing address and an empty one
        // are both rejected. Other missing event or connection attributes become "", unlike the
        // "Unknown" from `attribute`.
        if (connection == null || connection.getAttribute("address").isEmpty()) {
            throw new IllegalArgumentException("no video connection");
        }
        return new SensorMetaData(event.getAttribute("uid"), event.getAttribute("type"),
                event.getAttribute("time"), event.getAttribute("start"), event.getAttribute("stale"),
                attribute(point, "lat"), attribute(point, "lon"), attribute(point, "hae"),
                attribute(point, "ce"), attribute(point, "le"), attribute(contact, "callsign"),
                attribute(sensor, "azimuth"), attribute(video, "uid"),
                connection.getAttribute("protocol"), connection.getAttribute("alias"),
                connection.getAttribute("address"), connection.getAttribute("uid"),
                connection.getAttribute("port"), System.currentTimeMillis());
    }

    private static Element child(Element event, String tag) {
        NodeList nodes = event.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String attribute(Element element, String name) {
        // "Unknown" stands for a missing element or attribute; a present but empty attribute stays
        // "".
        return element == null || !element.hasAttribute(name) ? "Unknown" : element.getAttribute(name);
    }

    /**
     * For a known uid, `updateValues` changes the live object, and preferences are not rewritten.
     */
    private void addOrUpdate(SensorMetaData sensor) {
        SensorMetaData existing = getSensorMetaData(sensor.getSensorUID());
        if (existing == null) {
            synchronized (currentSensors) {
                currentSensors.add(sensor);
            }
            addSensorToPreferences(sensor);
        } else {
            existing.updateValues(sensor);
        }
        notifyListeners();
    }

    /**
     * Hand-jammed feeds and feeds already stale are skipped; nothing here clears the flag again.
     * Listeners are called outside the lock, and only if a feed changed.
     */
    private void markStaleSensors() {
        boolean changed = false;
        long now = System.currentTimeMillis();
        synchronized (currentSensors) {
            for (SensorMetaData sensor : currentSensors) {
                if (!sensor.isHandJam() && !sensor.isStale() && staleTime(sensor) <= now) {
                    sensor.setStale(true);
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    /**
     * Example: time 12:00:00Z and stale 12:00:30Z give a 30 s period; if the message arrived at
     * 12:00:40 by the device clock, the feed goes stale at max(12:00:30, 12:01:10) = 12:01:10.
     * Text that is not an ISO-8601 instant, such as "Unknown", yields `Long.MAX_VALUE`, so that
     * feed never goes stale.
     */
    private static long staleTime(SensorMetaData sensor) {
        try {
            long stale = Instant.parse(sensor.getSensorStale()).toEpochMilli();
            // An update received after the stale time given keeps the feed live until it is
            // repeated.
            long period = stale - Instant.parse(sensor.getSensorTime()).toEpochMilli();
            return Math.max(stale, sensor.getReceivedTime() + period);
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * @return the live sensor with this uid, or null
     */
    public SensorMetaData getSensorMetaData(String uid) {
        // Linear scan; the first match wins. A null uid never matches, so it returns null.
        synchronized (currentSensors) {
            for (SensorMetaData sensor : currentSensors) {
                if (sensor.getSensorUID().equals(uid)) {
                    return sensor;
                }
            }
        }
        return null;
    }

    /**
     * @return the live list itself; it changes in place on the UI thread
     */
    public ArrayList<SensorMetaData> getCurrentSensors() {
        // Not a copy: callers iterating it off the UI thread must sync on it.
        return currentSensors;
    }

    /**
     * The feed picked for camera 1: on the stream address and camera 1's port. Failing that, the
     * last feed picked that had a sibling port.
     */
    public SensorMetaData getCurrentlySelectedSensor() {
        if (sharedPreferences == null) {
            return null;
        }
        // Either key may be absent and so null, which no feed's address or port equals; the lookup
        // then falls back to the last selected uid.
        String address = sharedPreferences.getString("checkpoint_camera_url", null);
        String port = sharedPreferences.getString("checkpoint_camera_port_1", null);
        synchronized (currentSensors) {
            for (SensorMetaData sensor : currentSensors) {
                // Address and port are compared as exact strings, so "8080" and "08080" do not
                // match.
                if (sensor.getVideoAddress().equals(address) && sensor.getVideoPort().equals(port)) {
                    return sensor;
                }
            }
        }
        return getSensorMetaData(sharedPreferences.getString("checkpoints_last_selected_uid", ""));
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice, and each unregister removes
     * one occurrence.
     */
    public void registerFeedDataSetChangedListener(IOnFeedDataSetChanged listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregisterFeedDataSetChangedListener(IOnFeedDataSetChanged listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes every entry with this uid, then rewrites preferences even when none matched.
     */
    public void deleteSensorByUID(String uid) {
        synchronized (currentSensors) {
            removeFromList(uid);
        }
        storeSensors();
        notifyListeners();
    }

    /**
     * No uid check here: a hand-jam with an existing uid gives two entries, and
     * `getSensorMetaData` returns the earlier one.
     */
    public void addHandJam(SensorMetaData sensor) {
        synchronized (currentSensors) {
            currentSensors.add(sensor);
        }
        addSensorToPreferences(sensor);
        notifyListeners();
    }

    /**
     * Stores the sensor (its subscription and alert sound included) with the others.
     */
    public void addSensorToPreferences(SensorMetaData sensor) {
        // The argument is not read; the whole live list is written, so the sensor must already be
        // in it to be stored.
        storeSensors();
    }

    /**
     * The caller must hold the list's lock. Walking backwards keeps removal by index from skipping
     * the next entry.
     */
    private void removeFromList(String uid) {
        for (int i = currentSensors.size() - 1; i >= 0; i--) {
            if (currentSensors.get(i).getSensorUID().equals(uid)) {
                currentSensors.remove(i);
            }
        }
    }

    /**
     * If any entry fails to serialize, nothing is written and the stored list keeps its old value.
     */
    private void storeSensors() {
        JSONArray array = new JSONArray();
        try {
            synchronized (currentSensors) {
                for (SensorMetaData sensor : currentSensors) {
                    array.put(toJson(sensor));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "sensors could not be stored", e);
            return;
        }
        // `commit` writes synchronously and blocks the calling thread until the write ends.
        sharedPreferences.edit().putString(STORED_SENSORS_KEY, array.toString()).commit();
    }

    private void notifyListeners() {
        // Callbacks run on a copy, without the lock, so a listener may unregister itself during
        // its own callback.
        ArrayList<IOnFeedDataSetChanged> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (IOnFeedDataSetChanged listener : current) {
            listener.onFeedDataSetChanged();
        }
    }

    /**
     * The keys must match those `fromJson` reads.
     */
    private static JSONObject toJson(SensorMetaData sensor) throws JSONException {
        return new JSONObject()
                .put("uid", sensor.getSensorUID()).put("type", sensor.getSensorType())
                .put("time", sensor.getSensorTime()).put("start", sensor.getSensorStart())
                .put("stale", sensor.getSensorStale()).put("lat", sensor.getPointLat())
                .put("lon", sensor.getPointLon()).put("hae", sensor.getPointHae())
                .put("ce", sensor.getPointCe()).put("le", sensor.getPointLe())
                .put("callsign", sensor.getContactCallsign()).put("azimuth", sensor.getAzimuth())
                .put("videoUID", sensor.getVideoUID()).put("protocol", sensor.getVideoProtocol())
                .put("alias", sensor.getVideoAlias()).put("address", sensor.getVideoAddress())
                .put("connectionEntryUID", sensor.getConnectionEntryUID())
                .put("port", sensor.getVideoPort()).put("received", sensor.getSensorReceivedTime())
                .put("handJam", sensor.isHandJam()).put("subscribed", sensor.isSubscribed())
                .put("audioFile", sensor.getAlertAudioFileName());
    }

    /**
     * A missing key throws `JSONException`, and `getAllStoredSensors` then stops loading at this
     * entry.
     */
    private static SensorMetaData fromJson(JSONObject json) throws JSONException {
        SensorMetaData sensor = new SensorMetaData(json.getString("uid"), json.getString("type"),
                json.getString("time"), json.getString("start"), json.getString("stale"),
                json.getString("lat"), json.getString("lon"), json.getString("hae"),
                json.getString("ce"), json.getString("le"), json.getString("callsign"),
                json.getString("azimuth"), json.getString("videoUID"), json.getString("protocol"),
                json.getString("alias"), json.getString("address"),
                json.getString("connectionEntryUID"), json.getString("port"), json.getLong("received"));
        sensor.setHandJam(json.getBoolean("handJam"));
        sensor.setSubscribed(json.getBoolean("subscribed"));
        sensor.setAlertAudioFileName(json.getString("audioFile"));
        return sensor;
    }
}
