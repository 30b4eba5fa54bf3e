/*
 * Shows a dialog where the user picks an alert sound from a list and then either subscribes or
 * cancels. The dialog is queued on the map view with post. The list adapter reports each picked
 * file through ISelectedAudioFile, which stores its name and shows it in the title. Subscribe
 * passes the stored name to IOnSubscription.onConfirm, and Cancel calls onCancel.
 */
package com.galdetix.android.checkpoints.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galdetix.android.checkpoints.adapters.AudioFilesAdapter;
import com.galdetix.android.checkpoints.adapters.ISelectedAudioFile;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.maps.MapView;

import java.io.File;

/**
 * Asks for the alert sound of a feed and confirms the subscription to its motion alerts.
 */
public class SubscribeToAlertsDialogUtil {

    /**
     * Subscribe confirms with the sound picked from the AudioAlertFiles folder, or "default"
     * (the klaxon) when none was picked.
     */
    public static void showOverWatchSubscribeToAlertDialog(final Context context, final MapView mapView,
                                                           final Resources resources,
                                                           final SharedPreferences sharedPreferences,
                                                           final IOnSubscription callback) {
        // post queues the building and showing of the dialog on the view's thread, so this method
        // returns before the dialog exists and may be called from a thread other than the UI
        // thread.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                // A one-element array lets the selection callback replace the name that the
                // Subscribe listener reads later, because anonymous classes can only capture
                // effectively final locals; it starts as "default" so Subscribe still passes a
                // name when nothing was picked.
                final String[] audioFileName = {"default"};

                View view = LayoutInflater.from(context).inflate(R.layout.select_audio_alert_file_dialog, null);
                ListView audioFiles = view.findViewById(R.id.audioAlertFilesLV);
                audioFiles.setAdapter(new AudioFilesAdapter(LayoutInflater.from(context), sharedPreferences,
                        mapView, resources, mapView.getContext(), new ISelectedAudioFile() {
                    @Override
                    public void onAudioFileSelected(File audioFile) {
                        // Only the file name is kept, not its path; picking two files in turn
                        // confirms with the second.
                        audioFileName[0] = audioFile.getName();
                        alertDialog.setTitle("Alert Sound: " + audioFile.getName());
                    }
                }));

                alertDialog.setTitle("Subscribe To Motion Alerts");
                alertDialog.setView(view);
                alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources,
                        R.drawable.checkpoints_white_alpha_80_80)));
                // Back and outside touches do not close the dialog, so it ends through Subscribe
                // or Cancel and each of these calls one callback.
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Subscribe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm(audioFileName[0]);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
