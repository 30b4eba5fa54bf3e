/*
 * Declares one no-argument callback, onFeedDataSetChanged, for an implementer.
 */
package com.galdetix.android.checkpoints.objects;

public interface IOnFeedDataSetChanged {

    void onFeedDataSetChanged();

}
