// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package com.galdetix.android.maps;

public class SensorFOV extends MapItem {
    private final float[] color = new float[4];
    private int azimuth;
    private int fov;
    private int range;

    public SensorFOV(String uid) {
        super(uid);
    }

    public void setColor(float red, float green, float blue) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
    }

    public void setAlpha(float alpha) {
        color[3] = alpha;
    }

    public void setMetrics(int azimuth, int fov, int range) {
        this.azimuth = azimuth;
        this.fov = fov;
        this.range = range;
    }

    public int getRange() {
        return range;
    }
}
