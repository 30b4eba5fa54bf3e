// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.missionpackage.api;

import com.galdetix.android.missionpackage.file.MissionPackageManifest;

import java.util.ArrayList;
import java.util.List;

/** Mission packages handed to the host for sending are recorded, not sent. */
public class MissionPackageApi {
    private static final List<MissionPackageManifest> sent = new ArrayList<>();

    public static MissionPackageManifest CreateTempManifest(String name, boolean includeAttachments,
                                                            boolean deleteOnReceive, String callbackAction) {
        return new MissionPackageManifest(name);
    }

    public static boolean prepareSend(MissionPackageManifest manifest, Object sender, boolean notify) {
        synchronized (sent) {
            sent.add(manifest);
        }
        return true;
    }

    public static List<MissionPackageManifest> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
