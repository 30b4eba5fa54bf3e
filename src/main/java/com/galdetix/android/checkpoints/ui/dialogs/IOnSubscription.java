package com.galdetix.android.checkpoints.ui.dialogs;

public interface IOnSubscription {

    /**
     * @param audioFileName the alert sound picked, a file in the AudioAlertFiles folder
     */
    void onConfirm(String audioFileName);

    void onCancel();
}
