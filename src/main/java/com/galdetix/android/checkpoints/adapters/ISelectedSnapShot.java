/*
 * Callback that SnapShotsAdapter calls with the tapped snapshot and its row index.
 */
package com.galdetix.android.checkpoints.adapters;

import com.galdetix.android.checkpoints.objects.SelectableFile;

public interface ISelectedSnapShot {
    public void onSnapShotSelected(SelectableFile snapShot, int adapterPosition);
}
