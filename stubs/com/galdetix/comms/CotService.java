// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.comms;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The host's CoT network service: inputs added are recorded, not opened. */
public class CotService {
    private static final List<String> inputs = new ArrayList<>();

    public CotService(Context context) {
    }

    public void addInput(String connectString, Bundle bundle) {
        synchronized (inputs) {
            inputs.add(connectString);
        }
    }

    public static List<String> getInputs() {
        synchronized (inputs) {
            return new ArrayList<>(inputs);
        }
    }
}
