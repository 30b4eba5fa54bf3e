/*
 * Callback that RecordingsAdapter calls with the tapped recording and its row index.
 */
package com.galdetix.android.checkpoints.adapters;

import com.galdetix.android.checkpoints.objects.SelectableFile;

public interface ISelectedRecording {
    public void onVideoRecordingSelected(SelectableFile videoRecording, int adapterPosition);
}
