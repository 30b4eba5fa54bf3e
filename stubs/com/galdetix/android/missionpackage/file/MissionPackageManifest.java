// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.missionpackage.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MissionPackageManifest {
    private final String name;
    private final List<File> files = new ArrayList<>();

    public MissionPackageManifest(String name) {
        this.name = name;
    }

    public boolean addFile(File file, String uid) {
        return files.add(file);
    }

    public List<File> getFiles() {
        return new ArrayList<>(files);
    }
}
