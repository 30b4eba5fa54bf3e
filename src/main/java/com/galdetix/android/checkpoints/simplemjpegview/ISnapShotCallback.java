package com.galdetix.android.checkpoints.simplemjpegview;

/**
 * Interface used to find out how to work with snapshots
 */
public interface ISnapShotCallback {

    /**
     * called back when a snapshot has been completed
     * @param filePath path to file that has been stored
     */
    void onSnapShotDone(String filePath);

    /**
     * called back when a snapshot has encountered an error
     * @param errorMessage error message to communicate to user
     */
    void onSnapShotError(String errorMessage);
}
