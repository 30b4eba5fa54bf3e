package com.galdetix.android.checkpoints.utils;

/**
 * Callbacks of the SSH work done by SSHUtil; all are called on the SSH worker thread.
 */
public interface ISSHListener {

    void onCheckConnectionStarted();

    void onCheckConnectionFinished(String status);

    void onConnectionIssue();

    void onCheckCurrentCheckPointConfsStarted();

    void onCheckCurrentCheckPointConfsFinished();

    void onCommitValuesStarted(String option);

    void onParseStringArray(String option, String[] values);

    void onScriptFail(String option, String message);
}
