package com.galdetix.android.checkpoints.simplemjpegview;

/**
 * State values are not defined here. Callers must interpret them per player.
 */
public interface MjpegCallback {

    /**
     * called back when the player has changed its internal state
     * @param playerstate value is player specific
     */
    void onStateChange(int playerstate);

}
