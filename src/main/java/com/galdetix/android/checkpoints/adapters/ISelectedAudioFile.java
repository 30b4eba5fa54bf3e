/*
 * Callback through which a picker returns the audio file the user chose.
 */
package com.galdetix.android.checkpoints.adapters;

import java.io.File;

public interface ISelectedAudioFile {
    public void onAudioFileSelected(File audioFile);
}
