/*
 * Base for the plug-in tests, keeping the host and board per test and giving helpers that idle the
 * main looper before each read. start clears the plug-in's folder on a test's first start and then
 * hosts the plug-in. startBoard runs a CheckPointsBoard on BOARD_ADDRESS. The @After method stops
 * the host before the board. waitFor polls a condition against a real-time limit, and view, dialog
 * and click idle first so posted work is seen.
 */
package com.galdetix.android.checkpoints;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.board.CheckPointsBoard;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the plug-in as the example does, and stops it and the board after each test.
 */
public abstract class PluginTestSupport {

    /**
     * The board listens here, and the same address is written to the stream preferences and
     * checked in the asserts.
     */
    public static final String BOARD_ADDRESS = "127.0.0.2";
    protected CheckPointsExample host;
    protected CheckPointsBoard board;

    protected CheckPointsExample start() {
        // Only the first start in a test clears the folder; a start after host.stop() keeps the
        // files so restart tests see what was stored.
        if (host == null) {
            // The plug-in keeps the folders it found first, so each test starts them empty.
            deleteFiles(CheckPointUtils.getCheckPointDir());
        }
        // Each call makes a new host, and stopAll stops only the latest one.
        host = CheckPointsExample.startPlugin();
        return host;
    }

    protected CheckPointsBoard startBoard() throws Exception {
        // Ports 8011 and 8012 match those the tests write to the stream preferences and expect in
        // feeds.
        board = new CheckPointsBoard(BOARD_ADDRESS, 8011, 8012, 22, "Board1");
        board.start();
        return board;
    }

    /** The board's script values, for a test to leave one out or shorten it. */
    @SuppressWarnings("unchecked")
    protected Map<String, String[]> boardStore() throws Exception {
        // Returns the board's live private map, so a removal changes what the board answers.
        Field field = CheckPointsBoard.class.getDeclaredField("store");
        field.setAccessible(true);
        return (Map<String, String[]>) field.get(board);
    }

    /**
     * Deletes files recursively but keeps every directory, so the plug-in's folder paths stay
     * valid.
     */
    private static void deleteFiles(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteFiles(file);
            } else {
                file.delete();
            }
        }
    }

    @After
    public void stopAll() throws Exception {
        if (host != null) {
            host.stop();
        }
        if (board != null) {
            board.stop();
        }
    }

    protected SharedPreferences prefs() {
        // The host's default preferences, where the plug-in's stored values appear in these tests.
        return PreferenceManager.getDefaultSharedPreferences(host.activity);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is set once; each pass idles, tests the condition, fails only if time is
        // up, then sleeps 20 ms so other threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            CheckPointsExample.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static AlertDialog dialog() {
        // Idling first shows a dialog the last action posted; the result is the latest shown alert
        // dialog, or null if none was shown.
        CheckPointsExample.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void click(AlertDialog dialog, int which) {
        // Idling after the click runs the work the button's listener posted.
        dialog.getButton(which).performClick();
        CheckPointsExample.idle();
    }

    protected static void set(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected <T extends View> T view(int id) {
        // Searches only the activity's views, not dialogs, and gives null when a view has left the
        // panel.
        CheckPointsExample.idle();
        return host.activity.findViewById(id);
    }
}
