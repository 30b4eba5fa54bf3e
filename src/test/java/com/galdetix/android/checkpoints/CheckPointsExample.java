/*
 * Hosts the plug-in as the app would, using Robolectric in place of a device. startPlugin builds
 * and sets up a HostActivity, wraps the application as the plug-in's Context, and creates
 * CheckPointsLifecycle with a service controller that answers only requests for
 * PluginContextProvider. It then calls onStart and idles the main looper. pressTool, idle and stop
 * let other tests drive that host, and stop needs the controller that startPlugin set. The start
 * test runs the plug-in for 15 seconds of looper time and prints every visible view of the
 * activity and of any showing dialog.
 */
package com.galdetix.android.checkpoints;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.checkpoints.plugin.CheckPointsLifecycle;
import com.galdetix.app.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import gov.tak.api.plugin.IServiceController;

/**
 * The start: does the host's part and no more. The host activity with its MapView, a service
 * controller that hands out the plug-in's Context, the plug-in created and started, its tool
 * pressed; then the main looper runs so the panel shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPointsExample {

    /**
     * Public so tests can reach the activity's MapView, the plug-in's tool and its Context.
     */
    public HostActivity activity;
    private ActivityController<HostActivity> controller;
    public CheckPointsLifecycle plugin;
    public Context pluginContext;

    public static CheckPointsExample startPlugin() {
        CheckPointsExample host = new CheckPointsExample();
        host.controller = Robolectric.buildActivity(HostActivity.class).setup();
        host.activity = host.controller.get();
        // Theme resource 0 adds no theme, so the wrapper only gives the plug-in a Context of its
        // own over the application.
        host.pluginContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), 0);
        IServiceController serviceController = new IServiceController() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                // Only the plug-in Context provider is offered; every other service class gets
                // null.
                if (serviceClass == PluginContextProvider.class) {
                    // The lambda is the provider, and casting through serviceClass gives the
                    // generic return type without an unchecked cast.
                    return serviceClass.cast((PluginContextProvider) () -> host.pluginContext);
                }
                return null;
            }
        };
        host.plugin = new CheckPointsLifecycle(serviceController);
        // Idling after onStart runs the work that starting posted before the host is handed back.
        host.plugin.onStart();
        idle();
        return host;
    }

    /** The host's end: its activity pauses, the plug-in stops, then the activity goes. */
    public void stop() {
        // The activity is paused and stopped before the plug-in's onStop, and destroyed only after
        // it.
        controller.pause().stop();
        plugin.onStop();
        controller.destroy();
        idle();
    }

    public void pressTool() {
        // Idling after the press shows whatever panel or dialog the press posted.
        plugin.getTool().press();
        idle();
    }

    public static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        CheckPointsExample host = startPlugin();
        host.pressTool();
        // The looper's clock follows real time, so the plug-in's delayed work runs.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The activity's tree is printed first, then the latest dialog's tree only if it is still
        // showing.
        print(host.activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "");
        }
        host.stop();
    }

    private static void print(View view, String indent) {
        // Views that are GONE or INVISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        // Views without an id (View.NO_ID is -1) print no id at all.
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // An id with no resource entry throws a RuntimeException, so its number is printed
            // instead.
            return String.valueOf(view.getId());
        }
    }
}
