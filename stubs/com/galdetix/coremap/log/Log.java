// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.coremap.log;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
